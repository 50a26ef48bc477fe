/*
 * Collects a username plus either an email address or a phone number, chosen by the "type" extra
 * (0 email, 1 phone). It checks the second field with a regex and sends the matching
 * reset-password request to the login web service. The nested RequestHandler handles the reply. On
 * success it opens the verification screen, passing the username, the entered contact and the
 * returned data string. mAccount and mContent are filled at click time and read later by the
 * handler, so they must be set before a request goes out.
 */
package com.atm.idea.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.atm.idea.BaseActivity;
import com.atm.idea.R;
import com.atm.idea.bean.BaseBean;
import com.atm.idea.util.ALog;
import com.google.gson.Gson;
import com.midetro.lib.webservice.AbstractWebServiceHandler;
import com.midetro.lib.webservice.WebServiceConnection;
import com.midetro.lib.webservice.WebServiceParam;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class ForgotInputAccountActivty extends BaseActivity {

  private static final String TAG = "ForgotInputAccountActivty";

  @ViewInject(R.id.input_account_btn_save)
  private Button mBtnSave;
  @ViewInject(R.id.input_account_btn_cancel)
  private Button mBtnCancel;
  @ViewInject(R.id.input_account_edit_account)
  private EditText mEdTAccount;
  @ViewInject(R.id.input_account_edit_content)
  private EditText mEdTContent;

  private String mAccount;
  private String mContent;

  // 用于通过邮箱/手机找回的不同类型提示，0代表邮箱，1代表手机
  private int mType;
  /**
   * Both tables are indexed by mType, so mType must be 0 or 1; index 0 holds the email strings and
   * index 1 the phone strings.
   */
  private static final int[] sPromt = {R.string.verify_input_account_email_text1,
      R.string.verify_input_account_phone_text1};
  private static final int[] sHint = {R.string.input_account_email_text, R.string.input_account_phone_text};
  @ViewInject(R.id.input_account_promt_tv)
  private TextView mTVPromt;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_input_account);
    // Falls back to the email variant (0) when the extras carry no "type" key.
    mType = getIntent().getExtras().getInt("type", 0);
    // Injection fills the @ViewInject fields, so it must run before editShowText touches mTVPromt
    // and mEdTContent.
    ViewUtils.inject(this);
    editShowText();
  }

  /**
   * 根据type显示不同的提示和hint。
   */
  private void editShowText() {
    mTVPromt.setText(getResources().getString(sPromt[mType]));
    mEdTContent.setHint(getResources().getString(sHint[mType]));
  }

  @OnClick({R.id.input_account_btn_save, R.id.input_account_btn_cancel})
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.input_account_btn_save:
      mAccount = mEdTAccount.getText().toString();
      mContent = mEdTContent.getText().toString();
      // Only an empty username is rejected; a username of spaces passes this check.
      if (mAccount == null || mAccount.equals("")) {
        Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
      } else {
        if (mType == 0) {
          String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
          Pattern regex = Pattern.compile(check);
          Matcher matcher = regex.matcher(mContent);
          boolean emailIsMatched = matcher.matches();
          if (!emailIsMatched) {
            Toast.makeText(this, "请输入正确的邮箱", Toast.LENGTH_SHORT).show();
            return;
          } else {
            connWebService(mAccount, mContent);
          }
        }
        // The two type checks are separate ifs, so a type other than 0 or 1 sends nothing and
        // shows no message.
        if (mType == 1) {
          // Requires exactly 11 digits that start with 1 followed by 3, 5, 7 or 8; "13800000000"
          // matches, "12800000000" and "1380000000" do not.
          String phpneCheck = "^[1][3578][0-9]{9}$"; // 正则判断手机号码地址格式

          Pattern regex = Pattern.compile(phpneCheck);
          Matcher matcher = regex.matcher(mContent);
          boolean phoneIsMatched = matcher.matches();
          if (!phoneIsMatched) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
          } else {
            connWebServicePhone(mAccount, mContent);
          }
        }
      }
      break;
    case R.id.input_account_btn_cancel:
      onBackPressed();
      break;
    default:
      break;
    }
  }

  private void connWebService(String username, String email) {
    ArrayList<WebServiceParam> params = new ArrayList<WebServiceParam>();
    WebServiceParam userNameParam = new WebServiceParam("username", username);
    WebServiceParam emailParam = new WebServiceParam("email", email);
    params.add(userNameParam);
    params.add(emailParam);
    // The handler is bound to this activity with flag "login" and the loading string as its
    // waiting message; the reply arrives in RequestHandler.onSucceed.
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

  class RequestHandler extends AbstractWebServiceHandler<ForgotInputAccountActivty> {
    public RequestHandler(ForgotInputAccountActivty activity, String flag, String waitingMsg) {
      super(activity, flag, waitingMsg);
    }

    @Override
    public void onSucceed(String jsonStr) {
      super.onSucceed(jsonStr);
      Gson gson = new Gson();
      BaseBean bean = gson.fromJson(jsonStr, BaseBean.class);
      if (bean.getData() == null && bean.getError() == null) {
      }
      // Any non-zero result counts as success. The data is turned into a string and passed as
      // "data", which the verification screen compares with the code the user types.
      if (bean.getResult() != 0) {
        Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, ForgotPwdVerfiyActivty.class);
        Bundle bun = new Bundle();
        bun.putString("username", mAccount);
        bun.putString("emailorphone", mContent);
        bun.putString("data", bean.getData().toString());
        intent.putExtras(bun);
        startActivity(intent);
        context.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
      } else {
        // A zero result shows the server's error text instead of moving on.
        Toast.makeText(context, bean.getError().getErrorInfo(), Toast.LENGTH_SHORT).show();
      }
    }

  }
}
