/*
 * Last step of password recovery. It takes a new password twice and, when both entries match and
 * are non-empty, submits the username, the email or phone and the password to submitResetPwd. On
 * result 1 the handler parses the returned data as a Login and keeps it in ATMApplication.login.
 * It then saves that record through xUtils DbUtils and calls Const.dispactherLogin, and after 500
 * ms opens ShopActivity and finishes. username and emailOrphone come from the extras set by the
 * verification screen.
 */
package com.atm.idea.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.atm.idea.ATMApplication;
import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.activity.ShopActivity;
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

@SuppressLint("HandlerLeak")
public class ForgotPwdNewActivty extends ActionBarActivity {

  private static final String TAG = "ForgotPwdNewActivty";

  @ViewInject(R.id.forgot_btn_save)
  private Button mBtnSave;
  @ViewInject(R.id.forgot_btn_cancel)
  private Button mBtnCancel;
  @ViewInject(R.id.forgot_new_pwd)
  private EditText mEdTNewPwd;
  @ViewInject(R.id.forgot_confirm_pwd)
  private EditText mEdTConfirmPwd;

  private String username;
  private String emailOrphone;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_new_pwd);
    ViewUtils.inject(this);
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    // The keys "username" and "emailorphone" must match those put by the verification screen.
    username = bundle.getString("username");
    emailOrphone = bundle.getString("emailorphone");
  }

  @OnClick({R.id.forgot_btn_save, R.id.forgot_btn_cancel})
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.forgot_btn_save:
      // Both entries are trimmed, so "abc" and "abc " count as equal, and the trimmed confirmation
      // is what gets sent.
      String textNew = mEdTNewPwd.getText().toString().trim();
      String textCof = mEdTConfirmPwd.getText().toString().trim();
      if (!TextUtils.isEmpty(textNew) && (textNew.equals(textCof))) {
        connWebServicePhone(username, emailOrphone, textCof);
      } else {
        // An empty or mismatched pair shows a one-button dialog with the verify_pwd_less text;
        // confirming only dismisses it and the user stays on the form.
        final ATMDialog dialog = new ATMDialog(this, ATMDialog.DialogType.ONE_BUTTON);
        dialog.setDesc(R.string.verify_pwd_less);
        dialog.setOnDialogLister(new ATMDialog.OnDialogListener() {
          @Override
          public void onConfirm() {
            dialog.dismiss();
          }

          @Override
          public void onCancle() {

          }
        });
        dialog.show();
        return;
      }

      // Save returns here so the screen stays open while the request runs; only cancel, or any
      // other id, falls through to onBackPressed.
      return;

    default:
      break;
    }
    onBackPressed();
  }

  private void connWebServicePhone(String username, String emailOrPhone, String password) {
    ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
    WebServiceParam usernameParam = new WebServiceParam("username", username);
    WebServiceParam emailOrPhoneParam = new WebServiceParam("emailOrPhone", emailOrPhone);
    WebServiceParam passwordParam = new WebServiceParam("password", password);
    params.add(usernameParam);
    params.add(emailOrPhoneParam);
    params.add(passwordParam);
    WebServiceConnection conn =
        new WebServiceConnection(new RequestHandler(this, "login", getResources().getString(R.string.loading)));
    conn.send("http://login.service.example/", "submitResetPwd", "login", params);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    finish();
  }

  class RequestHandler extends AbstractWebServiceHandler<ForgotPwdNewActivty> {
    public RequestHandler(ForgotPwdNewActivty activity, String flag, String waitingMsg) {
      super(activity, flag, waitingMsg);
    }

    @Override
    public void onSucceed(String jsonStr) {
      super.onSucceed(jsonStr);
      ALog.d(TAG, jsonStr);
      Gson gson = new Gson();
      BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
      // Only a result of exactly 1 counts as success here, while the other reset handlers accept
      // any non-zero result.
      if (bean.getResult() == 1) {
        // The data field is cast to String, so the server must send it as a JSON string.
        String data = (String) bean.getData();
        ALog.d(TAG, "data  " + data);
        // Every '[' and ']' is removed so that a one-element array such as [{"a":1}] parses as the
        // single object {"a":1}; brackets inside values are stripped too.
        ATMApplication.login = gson.fromJson(data.replace("[", "").replace("]", ""), Login.class);
        // The table is created before saveOrUpdate. Each DbException is only printed, so a failed
        // write still lets the login flow go on.
        DbUtils dbUtils = DbUtils.create(context);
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
        Const.dispactherLogin(ForgotPwdNewActivty.this);
        // After a 500 ms delay this opens ShopActivity with "finish" true and "mallType" "y", then
        // finishes this screen.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent(ForgotPwdNewActivty.this, ShopActivity.class);
            intent.putExtra("finish", true);
            intent.putExtra("mallType", "y");
            startActivity(intent);
            overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
            finish();
          }
        }, 500);
      } else {
        Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
      }
    }

  }

  /**
   * Left empty, so this screen makes no action bar changes of its own.
   */
  @Override
  public void configActionBar() {

  }
}
