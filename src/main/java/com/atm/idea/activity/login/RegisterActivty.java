/*
 * Registers a new account from the form: the account field must be an email or a mobile number,
 * and the nickname and password are checked before a "register" web service call is sent. The
 * response goes to the inner RequestHandler. On success it builds the static ATMApplication.login
 * from the form fields, saves it with DbUtils and offers the profile editor or the novice guide.
 * Otherwise it reports that the user exists and returns to the caller with a result. isEmailFlag
 * carries the account type from the click handler to the response handler.
 */
package com.atm.idea.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.BaseActivity;
import com.atm.idea.R;
import com.atm.idea.activity.PersonEditActivity;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Const;
import com.atm.idea.bean.Login;
import com.atm.idea.util.ALog;
import com.atm.idea.widgt.ATMDialog;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class RegisterActivty extends BaseActivity {
	private static final String TAG = "RegisterActivty";
	@ViewInject(R.id.register_edit_account)
	private EditText mEditAccount;
	@ViewInject(R.id.register_edit_nickname)
	private EditText mEditNickName;
	@ViewInject(R.id.register_edit_pwd)
	private EditText mEditPwd;
	@ViewInject(R.id.register_edit_pwd_confirm)
	private EditText mEditPwdConfirm;
	@ViewInject(R.id.btn_register)
	private Button mBtnReg;
	@ViewInject(R.id.btn_login)
	private Button mBtnCancel;
	/**
	 * Set during validation and read in onSucceed to choose between setEmail and setPhone.
	 */
	boolean isEmailFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
		finish();
	}

	@OnClick({R.id.btn_register,R.id.btn_login})
	public void click(View v){
		switch (v.getId()) {
		case R.id.btn_register: {
			// Every field starts as an empty value so both email and phone are sent, with only the
			// matching one filled in.
			ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
			WebServiceParam emailParam = new WebServiceParam("email","");
			WebServiceParam phoneParam = new WebServiceParam("phone","");
			WebServiceParam username = new WebServiceParam("username","");
			WebServiceParam passwordParam = new WebServiceParam("password","");
			String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			// An 11-digit number starting with 1 then 3, 5, 7 or 8: "13912345678" matches,
			// "12912345678" does not.
			String phpneCheck = "^[1][3578][0-9]{9}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(mEditAccount.getText().toString());
			boolean isMatched = matcher.matches();
			if (isMatched) {
				isEmailFlag = true;
				emailParam = new WebServiceParam("email", mEditAccount.getText().toString());
			} else {
				isEmailFlag = false;
				regex = Pattern.compile(phpneCheck);
				boolean phoneIsMatched = regex.matcher(mEditAccount.getText().toString()).matches();
				if(!phoneIsMatched){
					Toast.makeText(this, "请输入正确的邮箱或手机格式！", Toast.LENGTH_SHORT).show();
					return;
				}
				phoneParam = new WebServiceParam("phone", mEditAccount.getText().toString());
			}

			if ("".equals(mEditNickName.getText().toString())) {
				Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			username = new WebServiceParam("username", mEditNickName.getText()
					.toString());

			if ("".equals(mEditPwd.getText().toString())) {
				Toast.makeText(this, "密码称不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Counts characters: a 5-character password is rejected, and 6 through 16 are
			// accepted.
			if(mEditPwd.getText().length() > 16 || mEditPwd.getText().length() < 6){
				Toast.makeText(this, "密码应为6-16位", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!mEditPwd.getText().toString().equals(mEditPwdConfirm.getText().toString())) {
				Toast.makeText(this, "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
				return;
			}
			passwordParam = new WebServiceParam("password", mEditPwd
					.getText().toString());
			// The list holds four entries in a fixed order: email, phone, username, password.
			params.add(emailParam);
			params.add(phoneParam);
			params.add(username);
			params.add(passwordParam);
			
			// The handler is tagged "login" and shows the loading string while the request is
			// pending.
			WebServiceConnection webServiceConn = new WebServiceConnection(
					new RequestHandler(this, "login", getResources().getString(R.string.loading)));
			webServiceConn.send("http://login.service.example/",
					"register", "login", params);
			break;
		}

		case R.id.btn_login:
			// Opens the login screen without finishing this one.
			startActivity(new Intent(this,StartupActivty.class));
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
			break;

		default:
			break;
		}
	}
	
	class RequestHandler extends AbstractWebServiceHandler<RegisterActivty> {

		public RequestHandler(RegisterActivty activity, String flag,
				String waitingMsg) {
			super(activity, flag, waitingMsg);
		}

		@Override
		public void onSucceed(String jsonStr) {
			super.onSucceed(jsonStr);
			ALog.d(TAG, jsonStr);
			Gson gson = new Gson();
			BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);

			// A null parse or any result other than 1 takes the "already registered" branch.
			if (bean != null && bean.getResult() == 1) {
				// On success, data holds the new user id as a string.
				String data = (String) bean.getData();
				ATMApplication.login = new Login();
				ATMApplication.login.setUserId(data);
				if (isEmailFlag) {
					// The fields are read again when the response arrives, so later edits to the
					// form would be stored.
					ATMApplication.login.setEmail(mEditAccount.getText().toString());
				} else {
					ATMApplication.login.setPhone(mEditAccount.getText().toString());
				}
				ATMApplication.login.setUsername(mEditNickName.getText().toString());
				ATMApplication.login.setPassword(mEditPwd.getText().toString());
				Toast.makeText(context, context.getResources().getString(R.string.register_success),
						Toast.LENGTH_SHORT).show();
				
				// "完善资料" opens PersonEditActivity with flag 1; "进入首页" opens the novice guide.
				final ATMDialog dialog = new ATMDialog(RegisterActivty.this, ATMDialog.DialogType.TWO_BUTTON);
				dialog.setDesc("你已成功注册成为创意提现网用户,你可以在这里发布创意赢取现金,挑选喜欢的产品也可以在这里找到志趣相同的好友交流创意");
				dialog.setText("完善资料","进入首页");
				dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
					@Override
					public void onConfirm() {
						dialog.dismiss();
						Bundle bun = new Bundle();
						bun.putInt("flag", 1);
						launchActivity(bun,PersonEditActivity.class);
					}
					
					@Override
					public void onCancle() {
						dialog.dismiss();
						Intent intent = new Intent(RegisterActivty.this, NoviceGuideActivty.class);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
					}
				});
				dialog.show();
				
				// The flag is set before saving, so the stored row carries it.
				ATMApplication.login.setActiveFlag(1);
				DbUtils dbUtils = DbUtils.create(RegisterActivty.this);
				// A database failure is only printed; the code still goes on to save and dispatch
				// the login.
				try {
					dbUtils.createTableIfNotExist(Login.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				try {
					dbUtils.save(ATMApplication.login);
				} catch (DbException e) {
					e.printStackTrace();
				}
				Const.dispactherLogin(RegisterActivty.this);
				ALog.d(TAG, bean.toString());
			} else {
				final ATMDialog dialog = new ATMDialog(RegisterActivty.this, ATMDialog.DialogType.ONE_BUTTON);
				dialog.setDesc("你填写的用户已在创意提现网注册,你可以直接登录App或注册新用户");
				dialog.setText("确认");
				dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
					@Override
					public void onConfirm() {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("flagType", "register");
						// The result is set before onBackPressed finishes the activity, so the
						// caller receives flagType "register" with RESULT_OK.
						RegisterActivty.this.setResult(RegisterActivty.RESULT_OK, intent);
						onBackPressed();
					}
					@Override
					public void onCancle() {
						
					}
				});
				dialog.show();
			}
		}
	}
	
}
