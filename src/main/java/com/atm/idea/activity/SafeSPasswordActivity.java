/*
 * Changes the logged-in user's password. check() validates the three fields and sends the user id
 * with the old and new password to the remote modifyPassword call. The inner RequestHandler tells
 * the replies apart by flagNum: 1 is the password change and 2 is the account-details lookup.
 * After a successful change, the handler updates the shared ATMApplication.login and relaunches
 * the startup screen. If the cached login has neither phone nor email, it first fetches the
 * account details, copies them in and saves the login to the local database before relaunching.
 */
package com.atm.idea.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * 功能：修改密码
 */
public class SafeSPasswordActivity extends ActionBarActivity {
    Const.LaunchModel mLaunchModel;
    @ViewInject(R.id.et_safe_old_pass)
    private EditText mEtOldPass;
    @ViewInject(R.id.et_safe_again_pass)
    private EditText mEtAgainPass;
    @ViewInject(R.id.et_safe_new_pass)
    private EditText mEtNewPass;
    @ViewInject(R.id.btn_safe_pass_yes)
    private Button mBtnPasswordChange;
    @ViewInject(R.id.btn_safe_pass_no)
    private Button mBtnPasswordCancel;
    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;//返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        ViewUtils.inject(this);
    }

    /**
     * Cancel and the title-bar back button both leave through onBackPressed, so they get the same
     * left-to-right slide as the system back key.
     */
    @OnClick({R.id.btn_safe_pass_yes, R.id.btn_safe_pass_no, R.id.master_bar_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_safe_pass_yes: {//确认修改按钮
                check();
                break;
            }
            case R.id.btn_safe_pass_no: {//取消修改按钮
                onBackPressed();
                break;
            }
            case R.id.master_bar_back: {//关闭按钮
                onBackPressed();
            }
            break;
        }
    }

    /**
     * 验证
     */
    private void check() {
        // The checks run in order and stop at the first failure, each showing one toast and
        // sending nothing: empty old password, empty new password, confirmation empty or different
        // from the new one, then new equal to old. Example: old "a", new "b", confirm "c" gives
        // the mismatch toast and no request.
        if (TextUtils.isEmpty(mEtOldPass.getText().toString())) {
            Toast.makeText(getApplicationContext(), "原密码不能为空!", Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(mEtNewPass.getText().toString())) {
            Toast.makeText(getApplicationContext(), "新密码不能为空!", Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(mEtAgainPass.getText().toString())
                || !mEtAgainPass.getText().toString()
                .equals(mEtNewPass.getText().toString())) {
            Toast.makeText(getApplicationContext(), "两次输入的新密码不一致!",
                    Toast.LENGTH_SHORT).show();
        } else {
            if (mEtOldPass.getText().toString()
                    .equals(mEtNewPass.getText().toString())) {
                Toast.makeText(getApplicationContext(), "原密码不能与新密码一样!",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Handler number 1 sends the reply to the password-change branch of
                // RequestHandler.onSucceed.
                List<WebServiceParam> params = new ArrayList<WebServiceParam>();
                WebServiceParam userId = new WebServiceParam("userId", ATMApplication.login.getUserId());
                WebServiceParam oldPassword = new WebServiceParam("oldPassword", mEtOldPass.getText().toString());
                WebServiceParam newPassword = new WebServiceParam("newPassword", mEtNewPass.getText().toString());
                params.add(userId);
                params.add(oldPassword);
                params.add(newPassword);
                WebServiceConnection conn = new WebServiceConnection(
                        new RequestHandler(this, "securitySettingsService", getString(R.string.loading), 1));
                conn.send("http://account.service.cytxw.lingnet.com/", "modifyPassword", "securitySettingsService", params);
            }
        }
    }

    /**
     * 获取用户详情
     */
    private void connWebservice(String userid) {
        // Called only from a successful password change when the cached login has neither phone
        // nor email. Handler number 2 selects the branch that copies the returned details into the
        // login and persists it.
        List<WebServiceParam> params = new ArrayList<WebServiceParam>();
        WebServiceParam userId = new WebServiceParam("userId", userid);
        params.add(userId);
        WebServiceConnection conn = new WebServiceConnection(
                new RequestHandler(this, "friendManagementService", getResources().getString(R.string.loading), 2));
        conn.send("http://account.service.cytxw.lingnet.com/", "getAccountDetails", "friendManagementService", params);
    }

    @Override
    public void configActionBar() {
        mMasterTitle.setText(R.string.btn_safe_change_password);
        mMasterTitle.setTextSize(20);
        mBtnBack.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The slide animation is set after super.onBackPressed and before finish, so the closing
        // transition uses it instead of the default one.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
        finish();
    }

    @SuppressLint("HandlerLeak")
    class RequestHandler extends AbstractWebServiceHandler<SafeSPasswordActivity> {
        /**
         * Says which request this handler serves, fixed by the constructor: 1 for modifyPassword,
         * 2 for getAccountDetails.
         */
        int flagNum = 0;

        public RequestHandler(SafeSPasswordActivity context, String flag, String waitingMsg, int num) {
            super(context, flag, waitingMsg);
            this.flagNum = num;
        }

        @Override
        public void onSucceed(String result) {
            super.onSucceed(result);
            Gson gson = new Gson();
            BaseBean baseBean = gson.fromJson(result, BaseBean.class);
            // A result of 1 means success; any other value shows the error info returned by the
            // server.
            if (baseBean.getResult() == 1) {
                if (flagNum == 1) {
                    Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
                    // The new password is read back from the field, so ATMApplication.login holds
                    // the value that was just accepted.
                    ATMApplication.login.setPassword(mEtNewPass.getText().toString());
                    // When both contact fields are missing, the screen stays open and waits for
                    // the second reply, which does the relaunch. Otherwise it leaves at once
                    // without writing to the database.
                    if (ATMApplication.login.getPhone() == null && ATMApplication.login.getEmail() == null) {
                        connWebservice(ATMApplication.login.getUserId());
                    } else {
                        Intent intent = new Intent(SafeSPasswordActivity.this, StartupActivty.class);
                        intent.putExtra("flag", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_lefttoright,
                                R.anim.exit_lefttoright);
                        finish();
                    }
                }
                if (flagNum == 2) {
                    // The data is parsed as a list, and only its first entry supplies the phone
                    // and email.
                    List<FriendDetail> fd = gson.fromJson(baseBean.getData().toString(), new TypeToken<List<FriendDetail>>() {
                    }.getType());
                    FriendDetail d = fd.get(0);
                    ATMApplication.login.setPassword(mEtNewPass.getText().toString());
                    ATMApplication.login.setPhone(d.getTelephone());
                    ATMApplication.login.setEmail(d.getEmail());
                    // The table is created if needed before saveOrUpdate. Errors from either step
                    // are only printed, and the relaunch below still happens.
                    DbUtils db = DbUtils.create(SafeSPasswordActivity.this);
                    try {
                        db.createTableIfNotExist(Login.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    try {
                        db.saveOrUpdate(ATMApplication.login);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(SafeSPasswordActivity.this, StartupActivty.class);
                    intent.putExtra("flag", true);
                    startActivity(intent);
                    // The main activity held by the application is finished and its reference
                    // cleared, so the relaunched startup screen is not stacked above it and it is
                    // not finished twice.
                    if (ATMApplication.mainActivity != null) {
                        ATMApplication.mainActivity.finish();
                        ATMApplication.mainActivity = null;
                    }
                    overridePendingTransition(R.anim.enter_righttoleft,
                            R.anim.exit_righttoleft);
                    finish();
                }
            } else {
                Toast.makeText(context, baseBean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
