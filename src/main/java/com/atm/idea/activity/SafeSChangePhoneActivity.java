/*
 * Runs the second step of the phone change: it takes the expected check code from the "data" extra
 * and checks the entered code, new phone and its repeat. If all match, a dialog asks the user to
 * confirm before bindTelephone is sent. A wrong code opens a dialog that requests a fresh code,
 * and that code replaces the expected one. After a successful bind, the shared login gets the new
 * phone and the app restarts through StartupActivty.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.activity.login.StartupActivty;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Login;
import com.atm.idea.bean.gfgl.FriendDetail;
import com.atm.idea.widgt.ATMDialog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SafeSChangePhoneActivity extends ActionBarActivity {
	@ViewInject(R.id.master_bar_title)
	private TextView mMasterTitle;
	@ViewInject(R.id.master_bar_back)
	private Button mBtnBack;
	@ViewInject(R.id.et_safe_gain_num)
	private EditText mEtGainCode;
	@ViewInject(R.id.et_safe_again)
	private EditText mEtAgainPhone;
	@ViewInject(R.id.et_safe_new)
	private EditText mEtNewPhone;
	@ViewInject(R.id.btn_safe_phone_no)
	private Button mBtnPhoneCancel;
	@ViewInject(R.id.btn_safe_phone_yes)
	private Button mBtnPhoneCommit;
	/**
	 * Expected code: set once in initModels and replaced by each successful resend; the commit
	 * branch compares the entered code to it with equals, so a null value never matches.
	 */
	private String checkCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_phone);
		ViewUtils.inject(this);
		initModels(getIntent());
	}

	@OnClick({ R.id.btn_safe_phone_yes, R.id.btn_safe_phone_no,
			R.id.master_bar_back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_safe_phone_yes:
			final String gainCodeStr = mEtGainCode.getText().toString();
			final String newPhoneStr = mEtNewPhone.getText().toString();
			// Eleven digits that start with 1, with 3, 5, 7 or 8 second; for example "13812345678"
			// matches and "12812345678" fails on the second digit.
			String phpneCheck = "^[1][3578][0-9]{9}$";// 正则表达式
			Pattern regex = Pattern.compile(phpneCheck);
			Matcher matcher = regex.matcher(newPhoneStr);
			boolean phoneIsMatched = matcher.matches();
			// Checks run in order (code, new phone, format, repeat, code match), and each failure
			// shows a toast and breaks, so only the first problem is reported.
			if (gainCodeStr == null || gainCodeStr.equals("")) {
				Toast.makeText(getApplicationContext(), "验证码不能为空",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (newPhoneStr == null || newPhoneStr.equals("")) {
				Toast.makeText(getApplicationContext(), "请输入手机号",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (!phoneIsMatched) {
				Toast.makeText(getApplicationContext(), "请输入正确填写手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			String againPhoneStr = mEtAgainPhone.getText().toString();
			// The repeat must match exactly; "13812345678 " with a trailing space does not equal
			// "13812345678".
			if (!againPhoneStr.equals(newPhoneStr)) {
				Toast.makeText(getApplicationContext(), "两次填写的手机号不一致",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!gainCodeStr.equals(checkCode)) {
				final ATMDialog dialog = new ATMDialog(
						SafeSChangePhoneActivity.this,
						ATMDialog.DialogType.ONE_BUTTON);
				dialog.setDesc("你输入的验证码错误,请在接收新的验证码后重新填写");
				dialog.setText(R.string.again_send_yz);
				// Confirming requests a new code for the phone already on the login, not the new
				// one typed; cancelling leaves the dialog open.
				dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
					@Override
					public void onConfirm() {
						connWebserviceAgain();
						dialog.dismiss();
					}

					@Override
					public void onCancle() {

					}
				});
				dialog.show();
				break;
			} else {

				final ATMDialog dialog = new ATMDialog(
						SafeSChangePhoneActivity.this,
						ATMDialog.DialogType.TWO_BUTTON);
				dialog.setDesc("确定要修改验证手机号码?");
				dialog.setText("确认", "取消");
				// newPhoneStr is final so this listener can pass the number as it was when the
				// button was pressed.
				dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
					@Override
					public void onConfirm() {
						commChangePhone(newPhoneStr);
						dialog.dismiss();
					}

					@Override
					public void onCancle() {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.btn_safe_phone_no:
			// Leaves without any network call; the animation is set before finish.
			overridePendingTransition(R.anim.enter_lefttoright,
					R.anim.exit_lefttoright);
			finish();
			break;
		case R.id.master_bar_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 最终修改手机号码的联网
	 */
	public void commChangePhone(String newPhoneStr) {
		// Sends the userId and the new number; flag 0 makes onSucceed restart the app on success
		// or show the server error on failure.
		ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
		WebServiceParam userIdParam = new WebServiceParam("userId",
				ATMApplication.login.getUserId());
		WebServiceParam telephoneParam = new WebServiceParam("telephone",
				newPhoneStr);
		params.add(userIdParam);
		params.add(telephoneParam);
		WebServiceConnection conn = new WebServiceConnection(
				new RequestHandler(this, "securitySettingsService", getString(R.string.loading), 0));
		String mNameSpace = "http://account.service.example/";
		String mMethodName = "bindTelephone";
		String mSoapAction = "securitySettingsService";
		conn.send(mNameSpace, mMethodName, mSoapAction, params);
	}

	private void initModels(Intent intent) {
		// The launching intent must carry extras, because getExtras is dereferenced directly;
		// SafeSChangPhoneNews puts the code under "data".
		Bundle bundle = intent.getExtras();
		checkCode = bundle.getString("data");
	}

	@SuppressLint("HandlerLeak")
	class RequestHandler extends AbstractWebServiceHandler<SafeSChangePhoneActivity> {
		/**
		 * 0 is the bind request from commChangePhone, and 1 is a code resend from
		 * connWebserviceAgain.
		 */
		int flagNum = 0;

		public RequestHandler(SafeSChangePhoneActivity activity, String flag,
				String waitingMsg, int flagNum) {
			super(activity, flag, waitingMsg);
			this.flagNum = flagNum;
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
			// 取账户详情，保存手机号和邮箱后重新启动
			if (flagNum == 2) {
				List<FriendDetail> result = gson.fromJson(bean.getData()
						.toString(),
						new TypeToken<List<FriendDetail>>() {
						}.getType());
				FriendDetail fdetail = result.get(0);
				ATMApplication.login.setPhone(fdetail.getTelephone());
				ATMApplication.login.setEmail(fdetail.getEmail());
				DbUtils dbUtils = DbUtils.create(SafeSChangePhoneActivity.this);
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
				Intent intent = new Intent(SafeSChangePhoneActivity.this,
						StartupActivty.class);
				intent.putExtra("flag", true);
				startActivity(intent);
				if (ATMApplication.mainActivity != null) {
					ATMApplication.mainActivity.finish();
					ATMApplication.mainActivity = null;
				}
				overridePendingTransition(R.anim.enter_righttoleft,
						R.anim.exit_righttoleft);
				finish();
			}
			if (bean.getResult() == 1) {
				switch (flagNum) {
				case 0:
					// The number is read again from the field rather than from the request; in
					// this branch only the in-memory login changes, and no database save follows.
					ATMApplication.login
							.setPhone(mEtNewPhone.getText().toString());
					Intent intent = new Intent(SafeSChangePhoneActivity.this,
							StartupActivty.class);
					// StartupActivty is started with "flag" true. The main activity is finished
					// and its shared reference cleared, so later null checks skip it, and then
					// this screen closes.
					intent.putExtra("flag", true);
					startActivity(intent);
					if (ATMApplication.mainActivity != null) {
						ATMApplication.mainActivity.finish();
						ATMApplication.mainActivity = null;
					}
					overridePendingTransition(R.anim.enter_righttoleft,
							R.anim.exit_righttoleft);
					finish();
					break;
				case 1:
					Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
					// Replacing checkCode means the next commit is checked against the newly sent
					// code, not the one from the intent.
					checkCode = bean.getData().toString();
					break;
				default:
					break;
				}
			} else {
				// On failure, a bind shows the server's error text, while a resend shows a fixed
				// retry message.
				switch (flagNum) {
				case 0:
					Toast.makeText(context, bean.getError().getErrorInfo(),
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(context, "验证码发送失败,请重试!", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}

			}
		}
	}

	@Override
	public void configActionBar() {
		mMasterTitle.setText(R.string.btn_safe_change_phone);
		mMasterTitle.setTextSize(20);
		mBtnBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 再次连网，获取验证码
	 */
	public void connWebserviceAgain() {
		// Builds the same getCheckCode request as SafeSChangPhoneNews, using the login's current
		// phone. Its flag 1 makes the reply update checkCode instead of opening a screen.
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

	@Override
	public void onBackPressed() {
		// The default back handling runs first, then the reverse slide is set and the screen
		// finishes.
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright,
				R.anim.exit_lefttoright);
		finish();
	}
}
