/*
 * Shows one user's ideas as a paged list with two tabs, keyed "mine" and "theirs" in sourceOfIdea,
 * fetched from a web service ten items at a time. onResume, pull-to-refresh, load-more and tab
 * switches all call conWebService. The RequestHandler response then goes through updateList, which
 * either replaces (flag 0) or appends to (flag 1) both the adapter's list and a per-tab cache in
 * cyListMap, and advances that tab's page counter. Switching tabs restores the list from the cache
 * when it holds an entry and fetches page one otherwise. Tapping an item opens
 * CreativeDetailActivity with the idea's id, its status and the current tab.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.adpter.CyglCpAdapter;
import com.atm.idea.adpter.ShopListAdapter;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.cygl.CYGLList;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CreativeManageActivity extends ActionBarActivity implements XListView.IXListViewListener{

	@ViewInject(R.id.mycyList)
	private XListView mycyList;
	// 添加头部控件
	@ViewInject(R.id.cygl_btn_layout)
	private LinearLayout mCyglLayout;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.cygl_btn_mycy)
	public Button mycy_btn;
	@ViewInject(R.id.cygl_btn_myfocus)
	public Button myFocus_btn;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	public CyglCpAdapter mAdapter;
	private String userId;
	private String whose;
	FragmentTransaction mTrans;
	/**
	 * Selects the tab: "mine" or "theirs". It is the cache key in cyListMap, and it is sent to the
	 * server and to the detail screen.
	 */
	private String sourceOfIdea;// 用来区值我的和对方的创意

	private String createNick;// 智人昵称

	// 当前加载的页面
	private int curPageMy = 2;
	/**
	 * Next page to request on load-more for each tab. A flag-0 load always fetches page 1, so the
	 * counter is reset to 2 there and raised by one after each appended page.
	 */
	private int curPageTheirs = 2;

	/**
	 * Per-tab copy of everything loaded so far, keyed by sourceOfIdea. update() reads it to switch
	 * tabs without a request, and onResume empties it.
	 */
	HashMap<String, LinkedList<CYGLList>> cyListMap = new HashMap<String, LinkedList<CYGLList>>();

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cygl);
		ViewUtils.inject(this);
		initModels(getIntent());
	}

	/**
	 * Must run after ViewUtils.inject, because it uses the injected views. The intent extras must
	 * contain "whose", since equals is called on it directly.
	 */
	private void initModels(Intent intent) {
		// 设置listview
		mycyList.setPullLoadEnable(true);
		mycyList.setPullRefreshEnable(true);
		mycyList.setXListViewListener(this);
		mAdapter = new CyglCpAdapter(this);
		mycyList.setAdapter(mAdapter);

		// 初始化数据
		mAdapter.setOnItemClickedListener(new ShopListAdapter.OnItemClickedListener() {
			@Override
			public void rightItemClicked(int id) {
				Intent intent = new Intent(CreativeManageActivity.this, CreativeDetailActivity.class);
				Bundle bundle = new Bundle();
				// The adapter shows two ideas per row, so row id maps to list index id*2 on the
				// left and id*2+1 on the right. For example, row 3 opens index 7.
				bundle.putString("ideaId", mAdapter.mCyglList.get(id * 2 + 1).getIdeaId());
				bundle.putString("userid", ATMApplication.login.getUserId());
				if (whose.equals("my"))
					bundle.putString("whose", "my");
				else
					bundle.putString("whose", "other");
				bundle.putString("win", mAdapter.mCyglList.get(id * 2 + 1).getStatus());
				bundle.putString("creatOrFouce", sourceOfIdea);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}

			@Override
			public void leftItemClicked(int id) {
				Intent intent = new Intent(CreativeManageActivity.this, CreativeDetailActivity.class);
				Bundle bundle = new Bundle();
				if (whose.equals("my"))
					bundle.putString("whose", "my");
				else
					bundle.putString("whose", "other");
				bundle.putString("creatOrFouce", sourceOfIdea);
				bundle.putString("win", mAdapter.mCyglList.get(id * 2).getStatus());
				bundle.putString("ideaId", mAdapter.mCyglList.get(id * 2).getIdeaId());
				bundle.putString("userid", ATMApplication.login.getUserId());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			}
		});

		Bundle bundle = intent.getExtras();
		userId = bundle.getString("userId");
		whose = bundle.getString("whose");
		createNick = bundle.getString("createNick");

		// Only the "my" case shows the tab button bar. For another user's ideas the bar is hidden,
		// and the title is built from the nickname passed in.
		if (whose.equals("my")) {
			sourceOfIdea = "mine";
			mCyglLayout.setVisibility(View.VISIBLE);
			mycy_btn.setText(getString(R.string.cygl_mycy_text));
			myFocus_btn.setText(getString(R.string.cygl_myfocus_text));
			mMasterTitle.setText("创意管理");
		} else {
			sourceOfIdea = "mine";

			mCyglLayout.setVisibility(View.GONE);
			mMasterTitle.setText(createNick + "的创意");
			mycy_btn.setText(getString(R.string.cygl_hecy_text));
			myFocus_btn.setText(getString(R.string.cygl_hefocus_text));
		}
	}

	/**
	 * Called with the first element of a "mine" response, which carries the counts. The counts are
	 * appended to the button labels only when the userId from the extras equals the logged-in
	 * user. whose is also reset here, based on that same comparison.
	 */
	void updateBtnText(CYGLList cygllist) {
		if (userId.equals(ATMApplication.login.getUserId())) {
			sourceOfIdea = "mine";
			whose = "my";
			mycy_btn.setText(getString(R.string.cygl_mycy_text) + cygllist.getCreative_count());
			myFocus_btn.setText(getString(R.string.cygl_myfocus_text) + cygllist.getFollow_count());
		} else {
			whose = "other";
			sourceOfIdea = "mine";
			mycy_btn.setText(getString(R.string.cygl_hecy_text));
			myFocus_btn.setText(getString(R.string.cygl_hefocus_text));
		}
	}

	@Override
	public void configActionBar() {
		mBtnBack.setVisibility(View.VISIBLE);
	}

	/**
	 * flagNum does not go to the server. It rides on the RequestHandler so the response knows
	 * whether to replace the list (0) or append to it (1). The page size is fixed at 10, and
	 * userId always comes from the field rather than a parameter.
	 */
	void conWebService(String sourceOfIdea, String whose, int pageIndex, int flagNum) {
		// 加载数据
		ArrayList<WebServiceParam> params = new ArrayList<>();
		WebServiceParam userIdP = new WebServiceParam("userId", this.userId);
		WebServiceParam sourceOfIdeaP = new WebServiceParam("sourceOfIdea", sourceOfIdea);
		WebServiceParam whoseP = new WebServiceParam("whose", whose);
		WebServiceParam pageIndexP = new WebServiceParam("pageIndex", pageIndex);
		WebServiceParam pageSizeP = new WebServiceParam("pageSize", 10);
		params.add(userIdP);
		params.add(sourceOfIdeaP);
		params.add(whoseP);
		params.add(pageIndexP);
		params.add(pageSizeP);
		new WebServiceConnection(new RequestHandler("ideaManagementService", getResources().getString(R.string.loading), flagNum))
				.send("http://ws.example/", "getIdeaList", "ideaManagementService", params);
	}

	// 更新list
	void updateList(List<CYGLList> reslut, int flagNum) {

		// The tab key is read when the response arrives, not when the request was sent. Values of
		// sourceOfIdea other than "mine" or "theirs" change nothing except the notify call.
		if (sourceOfIdea.equals("mine"))
			switch (flagNum) {
			// Fresh first page. The adapter list and the cache entry are rebuilt from scratch. The
			// cache gets its own LinkedList, so later appends to the adapter list do not touch it.
			case 0:
				curPageMy = 2;
				mAdapter.mCyglList.clear();
				mAdapter.mCyglList.addAll(reslut);

				LinkedList<CYGLList> aList = new LinkedList<CYGLList>();
				aList.addAll(reslut);
				cyListMap.put(sourceOfIdea, aList);
				break;
			// Appended page. If the tab has no cache entry yet, one is created. For example, after
			// a refresh curPageMy is 2, load-more requests page 2, and this branch raises the
			// counter to 3.
			case 1:
				mAdapter.mCyglList.addAll(reslut);
				LinkedList<CYGLList> aLists = cyListMap.get(sourceOfIdea);
				if (aLists == null)
					aLists = new LinkedList<CYGLList>();

				aLists.addAll(reslut);
				cyListMap.put(sourceOfIdea, aLists);
				curPageMy++;
				break;
			default:
				break;
			}
		else if (sourceOfIdea.equals("theirs"))
			switch (flagNum) {
			case 0:
				curPageTheirs = 2;
				mAdapter.mCyglList.clear();
				mAdapter.mCyglList.addAll(reslut);

				LinkedList<CYGLList> aList = new LinkedList<CYGLList>();
				aList.addAll(reslut);
				cyListMap.put(sourceOfIdea, aList);
				break;
			case 1:
				mAdapter.mCyglList.addAll(reslut);
				LinkedList<CYGLList> aLists = cyListMap.get(sourceOfIdea);
				if (aLists == null)
					aLists = new LinkedList<CYGLList>();

				aLists.addAll(reslut);
				cyListMap.put(sourceOfIdea, aLists);
				curPageTheirs++;
				break;
			default:
				break;
			}
		mAdapter.notifyDataSetChanged();
	}

	// 更新adpter
	void update() {
		// Clears the adapter list first, so the old tab's items never show under the new tab. On a
		// cache miss, the empty list is shown while page 1 is requested with flag 0.
		LinkedList<CYGLList> aLists = cyListMap.get(sourceOfIdea);
		mAdapter.mCyglList.clear();
		if (aLists == null) {
			mAdapter.notifyDataSetChanged();
			conWebService(sourceOfIdea, whose, 1, 0);
		} else {
			mAdapter.mCyglList.addAll(aLists);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 清除缓存
		cyListMap.clear();
		// 清除列表
		mAdapter.mCyglList.clear();
		mAdapter.notifyDataSetChanged();

		sourceOfIdea = "mine";
		conWebService(sourceOfIdea, whose, 1, 0);

		mycy_btn.setTextColor(getResources().getColor(R.color.new_num_color_red));
		myFocus_btn.setTextColor(getResources().getColor(R.color.layout_base_bg));

		mycy_btn.setBackgroundResource(R.drawable.cygl_btn_left_select);
		myFocus_btn.setBackgroundResource(R.drawable.cygl_btn_right_noselect);

	}

	@OnClick({ R.id.master_bar_back, R.id.cygl_btn_mycy, R.id.cygl_btn_myfocus })
	public void onClick(View v) {
		if (v.getId() == R.id.master_bar_back) {
			onBackPressed();
		} else if (v.getId() == R.id.cygl_btn_mycy) {
			mycy_btn.setTextColor(getResources().getColor(R.color.new_num_color_red));
			myFocus_btn.setTextColor(getResources().getColor(R.color.layout_base_bg));
			mycy_btn.setBackgroundResource(R.drawable.cygl_btn_left_select);
			myFocus_btn.setBackgroundResource(R.drawable.cygl_btn_right_noselect);
			// Each tab button restyles both buttons and switches the key before calling update(),
			// because update() reads sourceOfIdea to choose the cache entry.
			sourceOfIdea = "mine";
			update();
		} else if (v.getId() == R.id.cygl_btn_myfocus) {
			myFocus_btn.setTextColor(getResources().getColor(R.color.new_num_color_red));
			mycy_btn.setTextColor(getResources().getColor(R.color.layout_base_bg));
			myFocus_btn.setBackgroundResource(R.drawable.cygl_btn_right_select);
			mycy_btn.setBackgroundResource(R.drawable.cygl_btn_left_noselect);
			sourceOfIdea = "theirs";
			update();
		}
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<CreativeManageActivity> {
		/**
		 * 0 means replace and 1 means append, as passed to updateList. The two-argument
		 * constructor leaves it at 0.
		 */
		int flagNum = 0;

		public RequestHandler(String flag, String waitingMsg) {
			super(CreativeManageActivity.this, flag, waitingMsg);
		}

		public RequestHandler(String flag, String waitingMsg, int flagNum) {
			this(flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);

			// Both loading indicators stop before parsing, so they end whether the response
			// succeeds or carries an error.
			mycyList.stopLoadMore();
			mycyList.stopRefresh();

			// 更新列表
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Needs a result of 1 and data that is not equal to the string "null". Otherwise the
			// server's error text is shown if the bean has an error.
			if (bean.getResult() == 1 && !(bean.getData().equals("null"))) {
				ArrayList<CYGLList> result = gson.fromJson(bean.getData().toString(), new TypeToken<ArrayList<CYGLList>>() {
				}.getType());
				// The first element supplies the counts. On the "mine" tab it also updates the
				// button labels and is then removed, so it is not shown as an idea. On other tabs
				// it stays in the list.
				CYGLList cygllist = result.get(0);
				if (sourceOfIdea.equals("mine")) {
					updateBtnText(cygllist);

					result.remove(0);
				}

				// Copies the two counts from the first element onto every remaining item before
				// they reach the adapter.
				for (int i = 0; i < result.size(); i++) {
					result.get(i).setCreative_count(cygllist.getCreative_count());
					result.get(i).setFollow_count(cygllist.getFollow_count());
				}

				updateList(result, flagNum);
			} else {
				if (bean.getError() != null) {
					Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always fetches page 1 with flag 0, which also resets that tab's page counter.
		conWebService(sourceOfIdea, whose, 1, 0);
	}

	@Override
	public void onLoadMore() {
		// Uses the counter of the current tab, with flag 1, so the result is appended.
		if (sourceOfIdea.equals("mine"))
			conWebService(sourceOfIdea, whose, curPageMy, 1);
		else if (sourceOfIdea.equals("theirs"))
			conWebService(sourceOfIdea, whose, curPageTheirs, 1);
	}
}
