/*
 * Shows the login form, fills in stored credentials and sends them to the login web service, then
 * opens the menu screen when the reply has no error. Credentials come from the in-memory
 * ATMApplication.login when the launching intent has flag=true (and relogin is not true);
 * otherwise the first database Login row with activeFlag 1 fills the form and is submitted at
 * once. RequestHandler parses each reply into a BaseBean and passes it back to onResponseSuccess.
 * On success the first returned Login replaces ATMApplication.login, takes the typed account and
 * password, is marked active and saved. That saved row is what the next launch's auto-login reads.
 */
package com.atm.idea.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.activity.MenuActivity;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.bean.Const;
import com.atm.idea.bean.Login;
import com.atm.idea.util.ALog;
import com.atm.idea.util.CommonTools;
import com.atm.idea.widgt.ATMDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 登录
 */
public class StartupActivty extends ActionBarActivity {
    
    private static final String TAG = "StartupActivty";
    
    @ViewInject(R.id.login_account)
    private EditText mEditAccount;
    
    @ViewInject(R.id.login_pwd)
    private EditText mEditPwd;
    
    @ViewInject(R.id.login_btn_login)
    private Button mBtnLogin;
    
    @ViewInject(R.id.login_btn_register)
    private Button mBtnRegister;
    
    @ViewInject(R.id.no_login)
    private TextView tvLogin;
    
    @ViewInject(R.id.login_logo)
    private ImageView imgLogo;
    
    ATMApplication app;
    
    private String flagType;
    
    @ViewInject(R.id.login_txt_forgot_pwd)
    private TextView mForgotPwd;
    
    /**
     * True means the form is filled from memory and the database auto-login is skipped; it stays
     * false when the intent is null or carries relogin=true.
     */
    private Boolean flag = false;
    private String userName = null;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        
        Intent intent = getIntent();
        if (intent == null) {
            LogUtils.d("-----------intent is null------------");
        }
        // A relogin=true extra overrides any flag extra, so the database auto-login below still
        // runs.
        if (intent != null && !intent.getBooleanExtra("relogin", false)) {
            flag = intent.getBooleanExtra("flag", false);
        }
        
        if (flag) {
            // Email is preferred; the phone is used only when no email was found.
            if (ATMApplication.login != null
                    && ATMApplication.login.getEmail() != null && !"".equals(ATMApplication.login.getEmail())) {
                userName = ATMApplication.login.getEmail();
            }
            if (ATMApplication.login != null && TextUtils.isEmpty(userName) &&
                    ATMApplication.login.getPhone() != null && !"".equals(ATMApplication.login.getPhone())) {
                userName = ATMApplication.login.getPhone();
            }
            // With flag set but ATMApplication.login null, userName stays null and the account
            // field is set to null.
            mEditAccount.setText(userName);
            if (ATMApplication.login != null) {
                mEditPwd.setText(ATMApplication.login.getPassword());
            }
        }
        
        mEditAccount.requestFocus();
        
        // 取数据库中的登入信息，自动登入
        if (!flag) {
            LogUtils.d("Check auto login or not");
            // The table is created first so the lookup does not fail on a fresh install; database
            // errors are only printed and leave the form empty.
            DbUtils dbUtils = DbUtils.create(this);
            try {
                dbUtils.createTableIfNotExist(Login.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                // Only the first active row is used; onResponseSuccess writes rows with activeFlag
                // 1 through saveOrUpdate.
                Login login = dbUtils.findFirst(Selector.from(Login.class).where("activeFlag", "=", "1"));
                if (login != null) {
                    String account = login.getPhone();
                    if (TextUtils.isEmpty(account)) {
                        if (CommonTools.isEmailFormat(login.getEmail())) {
                            account = login.getEmail();
                        } else {
                            account = login.getPhone();
                        }
                    }
                    // The fields are filled before the request because onResponseSuccess reads the
                    // account and password back from them.
                    mEditAccount.setText(account);
                    mEditPwd.setText(login.getPassword());
                    // Auto-login skips check(), so empty stored values are sent as they are.
                    loginRequest(account, login.getPassword());
                } else {
                    LogUtils.d("Login is null");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * 检查输入
     * 
     * @return
     */
    boolean check() {
        // Account is checked before password, and only the first empty field gets a toast; the
        // text is not trimmed, so spaces alone pass.
        boolean result = false;
        
        String account = mEditAccount.getText().toString();
        if (account == null || account.equals("")) {
            Toast.makeText(this, getString(R.string.login_accout_null), Toast.LENGTH_SHORT).show();
        } else {
            String pwd = mEditPwd.getText().toString();
            if (pwd == null || pwd.equals("")) {
                Toast.makeText(this, getString(R.string.login_pass_null), Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * 点击事件处理
     * 
     * @param v
     */
    @OnClick(
            {R.id.login_txt_forgot_pwd, R.id.login_btn_login, R.id.no_login, R.id.login_btn_register})
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        // 忘记密码
            case R.id.login_txt_forgot_pwd:
                intent = new Intent(this, ForgotPwdActivty.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
            // 登录
            case R.id.login_btn_login:
                if (check()) {
                    String account = mEditAccount.getText().toString();
                    String pwd = mEditPwd.getText().toString();
                    // The untrimmed text is sent, while onResponseSuccess stores trimmed copies.
                    loginRequest(account, pwd);
                }
                break;
            // 注册新用户
            case R.id.login_btn_register:
                intent = new Intent(this, RegisterActivty.class);
                // Request code 1 is the one onActivityResult matches.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                break;
        }
        
    }
    
    /**
     * 登入请求
     */
    private void loginRequest(String account, String pwd) {
        ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam emailParam, phoneParam;
        
        if (CommonTools.isEmailFormat(account)) {
            emailParam = new WebServiceParam("email", account);
            phoneParam = new WebServiceParam("phone", "");
        } else {
            emailParam = new WebServiceParam("email", "");
            phoneParam = new WebServiceParam("phone", account);
        }
        
        WebServiceParam passwordParam = new WebServiceParam("password", pwd);
        params.add(emailParam);
        params.add(phoneParam);
        params.add(passwordParam);
        
        // The handler gets the "login" flag and a waiting message; its onSucceed routes the reply
        // back into onResponseSuccess.
        WebServiceConnection conn = new WebServiceConnection(new RequestHandler(this, "login", "努力冲击中..."));
        conn.send("http://login.service.app.example/", "login", "login", params);
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply with data is handled, and only request code 1 updates flagType.
        if (resultCode == RESULT_OK && data != null) {
            String curFlag = data.getStringExtra("flagType");
            switch (requestCode) {
                case 1:
                    flagType = curFlag;
                    break;
            }
            // A "register" result shows the notice text, relabels the buttons and hides the logo.
            if (flagType.equals("register")) {
                mBtnLogin.setText("登录");
                mBtnRegister.setText("注册新用户");
                tvLogin.setVisibility(View.VISIBLE);
                tvLogin.setText("你填写的用户已在创意提现网注册,你可以直接登录App或注册新用户");
                imgLogo.setVisibility(View.GONE);
            }
        }
    }
    
    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<StartupActivty> {
        
        public RequestHandler(StartupActivty activity, String flag, String waitingMsg) {
            super(activity, flag, waitingMsg);
        }
        
        @Override
        public void onSucceed(String jsonStr) {
            super.onSucceed(jsonStr);
            ALog.d(TAG, jsonStr);
            Gson gson = new Gson();
            // Only the error and data parts of BaseBean are read later.
            BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
            context.onResponseSuccess(bean);
        }
    }
    
    /**
     * 登入回调处理
     * 
     * @param bean
     */
    public void onResponseSuccess(BaseBean bean) {
        // A null error object is taken as success.
        if (bean.getError() == null) { // 无错误信息
        
            Gson gson = new Gson();
            
            // The data is turned back into JSON text with toString and parsed as a list of Login;
            // only the first element is kept.
            ATMApplication.login = ((ArrayList<Login>) gson.fromJson(bean.getData().toString(), new TypeToken<ArrayList<Login>>() {
            }.getType())).get(0);
            
            // Active flag 1 is what onCreate's query looks for on the next start.
            ATMApplication.login.setActiveFlag(1);
            // 判断登录帐号是否是邮箱
            String account = mEditAccount.getText().toString().trim();
            
            // The typed account decides which of email or phone is kept and the other is cleared,
            // so the saved row holds only the identifier actually used.
            if (CommonTools.isEmailFormat(account)) {
                // 是，如下处理：
                ATMApplication.login.setEmail(account);
                ATMApplication.login.setPhone(null);
            } else {
                // 否，则如下处理:
                ATMApplication.login.setEmail(null);
                ATMApplication.login.setPhone(account);
            }
            
            ATMApplication.login.setPassword(mEditPwd.getText().toString().trim());
            
            // The table is created first so saveOrUpdate has a table to write to; errors are only
            // printed and navigation still follows.
            DbUtils dbUtils = DbUtils.create(this);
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
            Const.dispactherLogin(this);
            // After 500 ms the menu opens with finish=true and mallType="y", and this activity
            // finishes.
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    Intent intent = new Intent(StartupActivty.this, MenuActivity.class);
                    intent.putExtra("finish", true);
                    intent.putExtra("mallType", "y");
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
                    finish();
                }
            }, 500);
            
        } else {
            // 弹出dialog提示用
            final ATMDialog dialog = new ATMDialog(this, ATMDialog.DialogType.ONE_BUTTON);
            // The server's error text is shown; confirming relabels the buttons for another
            // attempt, shows the notice view and hides the logo, while cancel does nothing.
            dialog.setDesc(bean.getError().getErrorInfo());
            dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    mBtnLogin.setText("重新登录");
                    mBtnRegister.setText("注册新用户");
                    tvLogin.setVisibility(View.VISIBLE);
                    imgLogo.setVisibility(View.GONE);
                }
                
                @Override
                public void onCancle() {
                    
                }
            });
            dialog.show();
        }
    }
    
    @Override
    public void onBackPressed() {
        // While the input method is active, back behaves normally; otherwise this screen and
        // ATMApplication.mainActivity are finished, the reference is cleared and the whole process
        // is killed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            super.onBackPressed();
        } else {
            finish();
            if (ATMApplication.mainActivity != null) {
                ATMApplication.mainActivity.finish();
                ATMApplication.mainActivity = null;
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
    
    /**
     * This screen adds nothing to the action bar.
     */
    @Override
    public void configActionBar() {
        
    }
}
