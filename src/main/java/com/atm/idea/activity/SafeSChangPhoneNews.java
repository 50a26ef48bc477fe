/*
 * Runs the first step of changing the account's bound phone number: the send button asks the
 * server for a check code for the phone stored on the shared ATMApplication.login. If that login
 * has no phone yet, it first fetches the account details, saves the returned telephone into the
 * login and the local database, and then requests the code. Each request gets its own
 * RequestHandler whose flagNum tells onSucceed how to read the reply. A successful code reply
 * opens SafeSChangePhoneActivity with the reply data as the "data" extra.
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
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Const;
import com.atm.idea.bean.Login;
import com.atm.idea.bean.gfgl.FriendDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class SafeSChangPhoneNews extends ActionBarActivity {
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;

	@ViewInject(R.id.btn_safes_phone_send)
	private Button mBtnPhoneSend;

	Const.LaunchModel mLaunchModel;

	@ViewInject(R.id.btn_safes_phone_call)
	private Button mBtnChangePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendphone);
		// Must follow setContentView so the @ViewInject fields can be found in the inflated
		// layout; this call also binds the @OnClick handler below.
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.btn_safes_phone_send, R.id.master_bar_back,
			R.id.btn_safes_phone_call })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_safes_phone_send:
			// A null or empty phone means no number is known yet, so the account details are
			// fetched first (flag 2); that reply chains into the code request itself.
			if (ATMApplication.login.getPhone() == null
					|| "".equals(ATMApplication.login.getPhone())) {
				connWebservice(ATMApplication.login.getUserId());
			} else {
				connWebserviceSend();
			}
			break;
		case R.id.btn_safes_phone_call:
			Intent intent = new Intent(this, ContactActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击获取验证码联网
	 */
	private void connWebserviceSend() {
		// Sends userId and the phone taken from the shared login; the handler built with flag 1
		// makes onSucceed treat the reply as a check code.
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		WebServiceParam telephoneParam = new WebServiceParam("telephone",
				ATMApplication.login.getPhone());
		params.add(userIdParam);
		params.add(telephoneParam);
		WebServiceConnection conn = new WebServiceConnection(
				new RequestHandler(this, "securitySettingsService",
						getString(R.string.loading), 1));
		String mNameSpace = "http://account.service.example/";
		String mMethodName = "getCheckCode";
		String mSoapAction = "securitySettingsService";
		conn.send(mNameSpace, mMethodName, mSoapAction, params);
	}

	/**
	 * 获取账户详情的接口
	 * 
	 * @param userid
	 *            就是UserId
	 */
	private void connWebservice(String userid) {
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		// Only the userId is sent; flag 2 makes onSucceed parse the reply as a list of account
		// details.
		WebServiceParam userIdParam = new WebServiceParam("userId", userid);
		params.add(userIdParam);
		WebServiceConnection conn = new WebServiceConnection(
				new RequestHandler(this, "friendManagementService", getResources()
						.getString(R.string.loading), 2));
		String mNameSpace = "http://account.service.example/";
		String mMethodName = "getAccountDetails";
		String mSoapAction = "friendManagementService";
		conn.send(mNameSpace, mMethodName, mSoapAction, params);
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<SafeSChangPhoneNews> {
		/**
		 * Set per request: 1 is a check-code reply and 2 is an account-details reply, so each
		 * request needs a fresh handler.
		 */
		int flagNum;

		public RequestHandler(SafeSChangPhoneNews activity, String flag,
				String waitingMsg, int flagNum) {
			super(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// A result of 1 means success; any other value shows the server's error text, so a
			// failure reply is expected to carry an error object.
			if (bean.getResult() == 1) {
				// 获取验证码
				if (flagNum == 1 && bean.getData() != null) {
					Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							SafeSChangePhoneActivity.class);
					Bundle bun = new Bundle();
					bun.putString("data", bean.getData().toString());
					intent.putExtras(bun);
					startActivity(intent);
					context.overridePendingTransition(
							R.anim.enter_righttoleft, R.anim.exit_righttoleft);
				}
				if (flagNum == 2) {
					// The data is parsed again as a JSON list, and only its first entry is used;
					// an empty list would make get(0) throw.
					List<FriendDetail> result = gson.fromJson(bean.getData()
							.toString(),
							new TypeToken<List<FriendDetail>>() {
							}.getType());
					FriendDetail fdetail = result.get(0);
					ATMApplication.login.setPhone(fdetail.getTelephone());
					// The table is created before saveOrUpdate so the save has somewhere to go;
					// each database failure is only printed, and the flow continues with the
					// in-memory login already updated.
					DbUtils dbUtils = DbUtils.create(SafeSChangPhoneNews.this);
					try {
						dbUtils.createTableIfNotExist(Login.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
					try {
						dbUtils.saveOrUpdate(ATMApplication.login);
					} catch (DbException e) {
						e.printStackTrace();
					}
					// If the refreshed login still has no phone, the user is told and nothing more
					// is sent; otherwise the flag 2 reply leads straight into a second request
					// with flag 1.
					if (ATMApplication.login.getPhone() == null
							|| "".equals(ATMApplication.login.getPhone())) {
						Toast.makeText(context, "无手机号", Toast.LENGTH_SHORT).show();
					} else {
						connWebserviceSend();
					}
				}
			} else {
				Toast.makeText(context, bean.getError().getErrorInfo(),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void configActionBar() {
		mMasterTitle.setText(R.string.btn_safe_change_phone);
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// The reverse slide animation is set after the default back handling, and finish closes
		// the screen.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}

}
