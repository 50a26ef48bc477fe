/*
 * Checks a code typed by the user against gainCode, the code string the previous screen got from
 * the server. On a match it opens the new-password screen with the username and contact. The
 * resend button repeats the email or phone reset request, chosen by whether the contact contains
 * '@', and the handler replaces gainCode with the newly returned data. A 60-second countdown in
 * mTVTimer keeps resend disabled until it reaches zero; the text view itself holds the countdown
 * value between ticks.
 */
package com.atm.idea.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.BaseActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码验证界面
 */
@SuppressLint("HandlerLeak")
public class ForgotPwdVerfiyActivty extends BaseActivity {

  private static final String TAG = "ForgotPwdVerfiyActivty";

  @ViewInject(R.id.verify_btn_confirm)
  private Button mBtnConfirm;
  @ViewInject(R.id.verify_btn_send)
  private Button mBtnSendAgain;
  @ViewInject(R.id.verify_input_code)
  private EditText mEdTVerfiyCode;
  @ViewInject(R.id.verify_input_timer)
  private TextView mTVTimer;

  /**
   * mTask and mTimer are replaced on each startTimer call after the old ones are cancelled, so
   * only one countdown runs at a time.
   */
  private TimerTask mTask;
  private Timer mTimer;
  private String gainCode;
  private String account;
  private String username;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_pwd_verify);
    ViewUtils.inject(this);
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    // "data" is the code returned by the reset request on the account input screen.
    gainCode = bundle.getString("data");
    username = bundle.getString("username");
    account = bundle.getString("emailorphone");
    startTimer();
  }

  @OnClick({R.id.verify_btn_confirm, R.id.verify_btn_send})
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.verify_btn_send:
      // A contact with '@' is treated as an email; the phone numbers accepted earlier contain only
      // digits.
      if (account.contains("@")) {
        connWebService(username, account);
      } else {
        connWebServicePhone(username, account);
      }
      // The countdown restarts as soon as the request is sent, without waiting for the reply.
      startTimer();
      break;
    case R.id.verify_btn_confirm:
      if (isLegalCode()) {
        Intent intent = new Intent(this, ForgotPwdNewActivty.class);
        Bundle bun = new Bundle();
        bun.putString("username", username);
        bun.putString("emailorphone", account);
        intent.putExtras(bun);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
      }
      break;
    default:
      break;
    }
  }

  /**
   * Returns true only for a non-empty code equal to gainCode; an empty field or a mismatch shows a
   * toast and returns false.
   */
  private boolean isLegalCode() {
    boolean isLegal = false;
    String code = mEdTVerfiyCode.getText().toString();
    if (TextUtils.isEmpty(code)) {
      Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
    } else if (!gainCode.equals(code)) {
      Toast.makeText(getApplicationContext(), "请正确输入验证码", Toast.LENGTH_SHORT).show();
    } else {
      isLegal = true;
    }
    return isLegal;
  }

  /**
   * 开始计时
   */
  private void startTimer() {
    // Clearing the text makes the first tick read it as 60 and show 59.
    mTVTimer.setText("");
    mBtnSendAgain.setEnabled(false);
    mBtnSendAgain.setClickable(false);
    if (mTimer != null) {
      mTimer.cancel();
    }
    // A daemon timer, so its thread does not keep the process alive on its own.
    mTimer = new Timer(true);
    if (mTask != null) {
      mTask.cancel();
    }
    mTask = new TimerTask() {
      @Override
      public void run() {
        // The countdown value lives in the TextView text, read here from the timer thread and
        // written back on the UI thread.
        String time = mTVTimer.getText().toString().trim();
        if (TextUtils.isEmpty(time)) {
          time = "60";
        }
        // Trace: empty text gives 60 - 1 = 59; "05" gives 4, shown as "04"; Math.max keeps the
        // value from going below 0.
        final int now = Math.max(Integer.parseInt(time) - 1, 0);
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Values under 10 get a leading zero so the display stays two digits wide.
            mTVTimer.setText(now < 10 ? ("0" + now) : ("" + now));
            // At zero the task stops, and resend is enabled and clickable again.
            if (now == 0) {
              mTask.cancel();
              mBtnSendAgain.setEnabled(true);
              mBtnSendAgain.setClickable(true);
            }
          }
        });
      }
    };
    // The first tick runs at once, then one runs every 1000 ms, so the display counts 59 down to
    // 00.
    mTimer.scheduleAtFixedRate(mTask, 0, 1000);
  }

  private void connWebService(String username, String email) {
    ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
    WebServiceParam userNameParam = new WebServiceParam("username", username);
    WebServiceParam emailParam = new WebServiceParam("email", email);
    params.add(userNameParam);
    params.add(emailParam);
    WebServiceConnection conn = new WebServiceConnection(new RequestHandler(this, "login", getString(R.string.loading)));
    conn.send("http://login.service.example/", "resetPwdByEmail", "login", params);
  }

  private void connWebServicePhone(String username, String phone) {
    ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
    WebServiceParam usernameParam = new WebServiceParam("username", username);
    WebServiceParam phoneParam = new WebServiceParam("phone", phone);
    params.add(usernameParam);
    params.add(phoneParam);
    WebServiceConnection conn =
        new WebServiceConnection(new RequestHandler(this, "login", getResources().getString(R.string.loading)));
    conn.send("http://login.service.example/", "resetPwdByCellphone", "login", params);
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);

    finish();
  }

  class RequestHandler extends AbstractWebServiceHandler<ForgotPwdVerfiyActivty> {
    public RequestHandler(ForgotPwdVerfiyActivty activity, String flag, String waitingMsg) {
      super(activity, flag, waitingMsg);
    }

    @Override
    public void onSucceed(String jsonStr) {
      super.onSucceed(jsonStr);
      Gson gson = new Gson();
      BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);

      // Any non-zero result counts as success; the new data replaces gainCode, so only the latest
      // code passes isLegalCode.
      if (bean.getResult() != 0) {
        gainCode = bean.getData().toString();
      } else {
        Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
      }
    }

  }

}
