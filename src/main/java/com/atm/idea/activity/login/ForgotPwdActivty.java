/*
 * Entry menu for password recovery: the email and phone buttons open the account input screen with
 * "type" 0 or 1. Every click, cancel included, then closes this menu through onBackPressed, so it
 * does not stay on the back stack.
 */
package com.atm.idea.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.atm.idea.BaseActivity;
import com.atm.idea.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ForgotPwdActivty extends BaseActivity {

  @ViewInject(R.id.forgot_btn_email)
  private Button mBtnByEmail;
  @ViewInject(R.id.forgot_btn_phone)
  private Button mBtnByPhone;
  @ViewInject(R.id.forgot_btn_cancel)
  private Button mBtnCancel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_pwd);
    ViewUtils.inject(this);
  }

  @OnClick({R.id.forgot_btn_phone, R.id.forgot_btn_email, R.id.forgot_btn_cancel})
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.forgot_btn_phone:
      Bundle bundle = new Bundle();
      bundle.putInt("type", 1);
      launchActivity(bundle, ForgotInputAccountActivty.class);
      break;
    case R.id.forgot_btn_email:
      Bundle bun = new Bundle();
      bun.putInt("type", 0);
      launchActivity(bun, ForgotInputAccountActivty.class);
      break;
    default:
      break;
    }
    // Runs after every button; for cancel this is the only action, and for the other two it closes
    // the menu after the next screen is launched.
    onBackPressed();
  }


  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.enter_lefttoright, R.anim.exit_lefttoright);
    finish();
  }

}
