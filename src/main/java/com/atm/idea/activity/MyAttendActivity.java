/*
 * Shows one user's participation counts in three categories and opens the list for a chosen
 * category. onCreate reads userId and whose from the launching extras and requests the counts, and
 * the reply writes each count into its button's label. Each button starts MyAttendShowActivity
 * with userId, whose, a type string and a flag from 1 to 3.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.attend.AttendHome;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MyAttendActivity extends ActionBarActivity{
	
	public String userId = "";
	private String whose="";
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.btn_cyu_wj)
	private Button mCyuWenj;
	@ViewInject(R.id.btn_cyu_shej)
	private Button mCyuSehji;
	@ViewInject(R.id.btn_cyu_mingm)
	private Button mCyuMingm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canyu);
		ViewUtils.inject(this);
		// The launching intent must carry extras. userId and whose are read from them and reused
		// by every button.
		Intent intent = this.getIntent();
		Bundle bun = intent.getExtras();
		userId = bun.getString("userId");
	    whose = bun.getString("whose");
		connWebservice(userId);
	}

	/**
	 * The request carries only userId, and the counts come back to RequestHandler.onSucceed.
	 */
	private void connWebservice(String userId) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userId);
		params.add(userIdParam);
		WebServiceConnection conn = new WebServiceConnection(
				new RequestHandler(this, "participantIdeaService",
						getResources().getString(R.string.loading)));
		conn.send("http://account.service.cytxw.lingnet.com/",
				"getParticipantIdeaList", "participantIdeaService", params);
	}

	@OnClick({ R.id.master_bar_back, R.id.btn_cyu_wj, R.id.btn_cyu_shej,
			R.id.btn_cyu_mingm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.master_bar_back:
			onBackPressed();
			break;
		// The three cases differ only in type (question, design, naming) and flag (1, 2, 3). The
		// list screen uses type to pick its title and request, and passes the flag on when a row
		// is opened.
		case R.id.btn_cyu_wj:
			Bundle bunW = new Bundle();
			bunW.putString("userId", userId);
			bunW.putString("type", "question");
			bunW.putString("whose", whose);
			bunW.putInt("flag", 1);
			launchActivity(bunW, MyAttendShowActivity.class);
			break;
		case R.id.btn_cyu_shej:
			Bundle bunS = new Bundle();
			bunS.putString("userId", userId);
			bunS.putString("type", "design");
			bunS.putString("whose", whose);
			bunS.putInt("flag", 2);
			launchActivity(bunS, MyAttendShowActivity.class);
			break;
		case R.id.btn_cyu_mingm:
			Bundle bunM = new Bundle();
			bunM.putString("userId", userId);
			bunM.putString("type", "naming");
			bunM.putString("whose", whose);
			bunM.putInt("flag", 3);
			launchActivity(bunM, MyAttendShowActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	public void configActionBar() {
		mMasterTitle.setText(R.string.attend_create);
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// The left-to-right slide reverses the right-to-left one used when screens open.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<MyAttendActivity> {

		public RequestHandler(MyAttendActivity context, String serviceName,
				String waitingMsg) {
			super(context, serviceName, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();

			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// On success the list is read by position: entry 0 gives the question-survey count,
			// entry 1 the product-design count and entry 2 the product-naming count. Each count is
			// appended to its label text. Any other result leaves the labels as they are.
			if (bean.getResult() == 1) {
				List<AttendHome> result = gson.fromJson(
						bean.getData().toString(),
						new TypeToken<List<AttendHome>>() {
						}.getType());
				mCyuWenj.setText(getResources().getString(R.string.attend_wenj)+result.get(0).getNumOfQuestionSurvey());
				mCyuSehji.setText(getResources().getString(R.string.attend_sheji)+result.get(1).getNumOfProductDesign());
				mCyuMingm.setText(getResources().getString(R.string.attend_mingm)+result.get(2).getNumOfProductNaming());
				
			}
		}
	}
}
