/*
 * Paged list of one user's entries of a given type, loaded ten at a time from a web service.
 * initModels copies userId, type, whose and flag from the extras. initListView clears the adapter
 * and fetches page 1, pull-to-refresh fetches page 1 again, and load-more fetches curPage. Each
 * request carries a flagNum that tells RequestHandler whether to replace the list (0) or to append
 * to it and advance curPage (1). Clicking a row opens WorkingActivty with that row's ideaId and
 * the flag this screen received.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.AddressManageListAdapter;
import com.atm.idea.adpter.AttendQuesttionAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.attend.AttendQuestion;
import com.atm.idea.widgt.listview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class MyAttendShowActivity extends ActionBarActivity implements
		XListView.IXListViewListener {

	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.list_wenj_show)
	private XListView mlist;
	private AttendQuesttionAdapter mAdapter;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	private String whose;
	/**
	 * Next page to request on load-more. It starts at 2 because the first load and every refresh
	 * fetch page 1, and goes back to 2 when page 1 replaces the list. It advances when a load-more
	 * succeeds.
	 */
	int curPage = 2;
	public String userId = "";
	public String type = "";
	/**
	 * Holds 1, 2 or 3 as sent by the launching screen, and is copied into the flag extra when a
	 * row is opened.
	 */
	private int flagType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenj);
		ViewUtils.inject(this);
		// initModels must run before initListView, which sends the first request using userId,
		// type and whose.
		initModels(getIntent());
		mAdapter = new AttendQuesttionAdapter(this);
		initListView();
		mlist.setPullLoadEnable(true);
		mlist.setPullRefreshEnable(true);
		mlist.setAdapter(mAdapter);
		mlist.setXListViewListener(this);
		mlist.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Only flag values 1 to 3 are passed on, and any other flagType leaves the flag extra
		// unset. position indexes mAdapter.mAttendList, so it refers to the rows the adapter
		// currently shows.
		mAdapter.setOnAddClickedListener(new AddressManageListAdapter.OnAddClickedListener() {

			@Override
			public void onAddClicked(int position) {
				Intent intent = new Intent(MyAttendShowActivity.this,
						WorkingActivty.class);
				Bundle bundle = new Bundle();
				 switch (flagType) {
				case 1:
					bundle.putInt("flag", 1);
					break;
				case 2:
					bundle.putInt("flag", 2);
					break;
				case 3:
					bundle.putInt("flag", 3);
					break;

				default:
					break;
				}
				bundle.putString("ideaId", mAdapter.mAttendList.get(position)
						.getIdeaId());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);

			}
		});
	}

	@OnClick({ R.id.master_bar_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:

			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * pageIndex starts at 1 for the first page. flagNum is not sent to the server; it only travels
	 * with the handler to choose between replacing and appending.
	 */
	private void connWebservice(String userid, String type, String whose,
			int pageIndex, int pageSize, int flagNum) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam pageIndexParam = new WebServiceParam("pageIndex",
				pageIndex);
		WebServiceParam pageSizeParam = new WebServiceParam("pageSize",
				pageSize);
		WebServiceParam typeParam = new WebServiceParam("type", type);
		WebServiceParam whoseParam = new WebServiceParam("whose", whose);
		params.add(userIdParam);
		params.add(typeParam);
		params.add(whoseParam);
		params.add(pageIndexParam);
		params.add(pageSizeParam);
		WebServiceConnection conn = new WebServiceConnection(
				new RequestHandler(this, "participantIdeaService",
						getResources().getString(R.string.loading), flagNum));
		conn.send("http://account.service.cytxw.lingnet.com/", "getLinkList",
				"participantIdeaService", params);

	}

	/**
	 * Clearing and notifying first empties the visible list before page 1 arrives.
	 */
	public void initListView() {
		mAdapter.mAttendList.clear();
		mAdapter.notifyDataSetChanged();
		connWebservice(userId, type, whose, 1, 10, 0);
	}

	private void initModels(Intent intent) {
		Bundle bun = intent.getExtras();
		userId = bun.getString("userId");
		type = bun.getString("type");
		whose = bun.getString("whose");
		flagType = bun.getInt("flag");
	}

	@Override
	public void configActionBar() {
		if (userId.equals(ATMApplication.login.getUserId())) {

		}
		// The title follows type, and a type other than these three leaves the title unchanged.
		if ("question".equals(type)) {
			mMasterTitle.setText(getString(R.string.attend_my_wenj));
		}
		if ("design".equals(type)) {
			mMasterTitle.setText(getString(R.string.attend_my_sheji));
		}
		if ("naming".equals(type)) {
			mMasterTitle.setText(getString(R.string.attend_my_mingm));
		}
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// A refresh reloads page 1; its reply sets curPage back to 2.
		connWebservice(userId, type, whose, 1, 10, 0);
	}

	/**
	 * Example: after the first load curPage is 2, so this asks for page 2, and if that succeeds
	 * curPage becomes 3. A failed or rejected load-more leaves curPage alone, so the next attempt
	 * asks for the same page again.
	 */
	@Override
	public void onLoadMore() {
		connWebservice(userId, type, whose, curPage, 10, 1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends
			AbstractWebServiceHandler<MyAttendShowActivity> {
		int flagNum = 0;

		public RequestHandler(MyAttendShowActivity context, String serviceName,
				String waitingMsg, int flagNum) {
			super(context, serviceName, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onError(Exception e) {
			// Both indicators are stopped on error and on success, whichever gesture started the
			// request.
			mlist.stopLoadMore();
			mlist.stopRefresh();
			super.onError(e);
		}

		@Override
		public void onSucceed(String jsonStr) {

			mlist.stopLoadMore();
			mlist.stopRefresh();
			super.onSucceed(jsonStr);
			Gson gson = new Gson();

			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			if (bean.getResult() == 1) {
				ArrayList<AttendQuestion> result = gson
						.fromJson(bean.getData().toString(),
								new TypeToken<ArrayList<AttendQuestion>>() {
								}.getType());
				// flagNum 0 replaces the list with page 1 and resets curPage, while 1 appends the
				// page and advances curPage. An empty page that is appended still advances
				// curPage.
				switch (flagNum) {
				case 0:
					curPage = 2;
					context.mAdapter.mAttendList.clear();
					context.mAdapter.mAttendList
							.addAll(result);

					break;
				case 1:
					context.mAdapter.mAttendList
							.addAll(result);
					curPage++;
					break;
				default:
					break;
				}
			} else {
				// When result is not 1, the server's error text is shown and the list keeps its
				// current rows.
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
			// The adapter is notified for every reply that reaches onSucceed, including rejected
			// ones.
			context.mAdapter.notifyDataSetChanged();
		}
	}

}
