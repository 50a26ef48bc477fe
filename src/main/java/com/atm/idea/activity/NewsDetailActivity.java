/*
 * Shows one message and lets the user reply to it or delete it. initModels reads the message id,
 * user ids and type from the extras and picks a fragment: "p" or "h" gets
 * DiscussOrReplayMessageFragment, and any other type gets LetterMessageFragment. It then requests
 * the details. RequestHandler stores the first returned detail in mNewsDetail and tells the
 * fragment to refresh, or reacts to the result codes of reply and delete calls. typeNum must be
 * set before each collenctWebService call, because it selects a details request (0) or a delete
 * request (1).
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.BaseFragment;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.news.NewsDetail;
import com.atm.idea.fragment.news.detail.DiscussOrReplayMessageFragment;
import com.atm.idea.fragment.news.detail.LetterMessageFragment;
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

/**
 * 消息详情 页
 * 
 */
public class NewsDetailActivity extends ActionBarActivity {
	/** 导航标题 **/
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	/** 返回按钮 **/
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;

	/** 删除按钮 **/
	@ViewInject(R.id.master_bar_delete)
	private Button mBtnDelete;

	/**
	 * Display type from the "type" extra, defaulting to "4"; "d" is rewritten to "2". It picks the
	 * fragment and is sent as the flag of the details request.
	 */
	public String flag = "";

	/**
	 * Message id taken from the "newid" extra.
	 */
	public String p_id;
	
	public String userid;
	public String userid2;

	/**
	 * The list tab letter from the "flag" extra; it is sent as the delete flag and passed back as
	 * "type" when NewsActivity is relaunched.
	 */
	private String flagDel;

	private int typeNum;

	/**
	 * Chosen in showNewDetail from flag; the handler casts it using the same flag test, so the two
	 * must stay in step.
	 */
	private BaseFragment sCurrentFrgt;
	

	/**
	 * Starts as an empty NewsDetail so it is non-null before the reply arrives, and is then
	 * replaced by the first returned element.
	 */
	public NewsDetail mNewsDetail = new NewsDetail();

	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, BaseFragment> sFgtCache = new HashMap<Integer, BaseFragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		ViewUtils.inject(this);

		initModels(getIntent());
		configActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void configActionBar() {
		mMasterTitle.setText(R.string.news_manager_detail);
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
		mBtnDelete.setVisibility(View.VISIBLE);
	}

	@OnClick({ R.id.master_bar_back, 2131427913, 2131427914, 2131427911, R.id.master_bar_back, R.id.master_bar_delete })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.master_bar_back:
			// If the discuss or reply fragment's onBackPressed returns false, NewsActivity is
			// launched on the tab in flagDel; otherwise normal back handling runs.
			if (sCurrentFrgt instanceof DiscussOrReplayMessageFragment && !((DiscussOrReplayMessageFragment) sCurrentFrgt).onBackPressed()) {
				Bundle bundle = new Bundle();
				bundle.putString("type", flagDel);
				launchActivity(bundle, NewsActivity.class);
			}else{
				onBackPressed();
			}
			break;
		case R.id.master_bar_delete:
			// typeNum must be 1 before the call so that it sends deleteMessage rather than a
			// details request.
			typeNum = 1;
			collenctWebService(ATMApplication.login.getUserId(),
					p_id, flagDel);
			break;

		}

	}

	private void initModels(Intent intent) {
		Bundle bundle = intent.getExtras();
		p_id = bundle.getString("newid");
		userid = bundle.getString("user_id");
		userid2 = bundle.getString("user_id2");
		flag = bundle.getString("type", "4");// 没有类型的私信按纯文字显示
		flagDel = bundle.getString("flag");
		
		// The mapping happens before showNewDetail and before the details request, so both see
		// "2".
		if (flag.equals("d")) {
			flag="2";
		}
		// The fragment is created before the request is sent, so the handler has a target to
		// update.
		showNewDetail();

		typeNum = 0;
		collenctWebService(ATMApplication.login.getUserId(), p_id, flag);
	}

	

	/** 查看或删除消息 ***/
	private void collenctWebService(String userid, String messageId,
			String flag) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		WebServiceParam messageIdParam = new WebServiceParam("messageId",
				messageId);
		WebServiceParam flagParam = new WebServiceParam("flag", flag);
		params.add(userIdParam);
		params.add(messageIdParam);
		params.add(flagParam);
		// Both details and delete use flagNum 1; a typeNum other than 0 or 1 sends nothing.
		WebServiceConnection serviceConn = new WebServiceConnection(
				new RequestHandler("messageManagementService",
						getString(R.string.loading), 1));
		switch (typeNum) {
		case 0:
			serviceConn.send("http://account.service.app.example/", "getMessageDetails",
					"messageManagementService", params);
			break;
		case 1:
			serviceConn.send("http://account.service.app.example/", "deleteMessage",
					"messageManagementService", params);
			break;
		}

	}

	/** 回复消息 **/
	public void collenctSendService(String speak, String c_id, String c_user,
			String user_id, String user_id2, String p_id) {
		// Sends replyMessage; its reply goes through the same onSucceed, which does not look at
		// flagNum.
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam speakParam = new WebServiceParam("speak", speak);
		WebServiceParam c_idParam = new WebServiceParam("c_id", c_id);
		WebServiceParam c_userParam = new WebServiceParam("c_user", c_user);
		WebServiceParam user_idParam = new WebServiceParam("user_id", user_id);
		WebServiceParam user_id2Param = new WebServiceParam("user_id2", user_id2);
		WebServiceParam p_idParam = new WebServiceParam("p_id", p_id);
		params.add(speakParam);
		params.add(c_idParam);
		params.add(c_userParam);
		params.add(user_idParam);
		params.add(user_id2Param);
		params.add(p_idParam);
		new WebServiceConnection(new RequestHandler(
				"messageManagementService", getString(R.string.loading), 2))
				.send("http://account.service.app.example/", "replyMessage",
						"messageManagementService", params);

	}

	/** 消息详情界面 **/
	public void showNewDetail() {
		// Must match the test in onSucceed, which casts sCurrentFrgt on the same letters.
		if (flag.equals("p") || flag.equals("h")) {
			sCurrentFrgt = new DiscussOrReplayMessageFragment();
		} else {
			sCurrentFrgt = new LetterMessageFragment();
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.linear_message, sCurrentFrgt).commit();

	}

	@Override
	public void onBackPressed() {
		// Finishes after the default back handling and swaps in the left-to-right exit animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<NewsDetailActivity> {
		int flagNum = 0;
		

		public RequestHandler(String info, String waitingMsg, int flagNum) {
			super(NewsDetailActivity.this, info, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// Codes are checked in a fixed order: 39 and 40 show toasts, 12 reopens NewsActivity
			// on the flagDel tab, 13 shows a delete-failure toast, and 1 parses the details. Any
			// other code shows the error text when one is present.
			if (bean.getResult() == 39) {
				Toast.makeText(context, "成功!", Toast.LENGTH_LONG).show();
			} else if (bean.getResult() == 40) {
				Toast.makeText(context, "确认失败,请稍后重试!", Toast.LENGTH_LONG)
						.show();
			}else if (bean.getResult() == 12) {
				Bundle bundle = new Bundle();
				bundle.putString("type", flagDel);
				launchActivity(bundle, NewsActivity.class);
			} else if (bean.getResult() == 13) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
			} else if (bean.getResult() == 1) {
				ArrayList<NewsDetail> result = gson.fromJson(bean.getData()
						.toString(),
						new TypeToken<ArrayList<NewsDetail>>() {
						}.getType());

				// Only the first element of the returned array is kept.
				mNewsDetail = result.get(0);
				if (flag.equals("h")||flag.equals("p")) {
					((DiscussOrReplayMessageFragment) sCurrentFrgt).update();
				}else{
					((LetterMessageFragment)sCurrentFrgt).initUpdate();
				}
			} else if (bean != null && bean.getError() != null) {
				Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT)
						.show();
			}

		}
	}
}
