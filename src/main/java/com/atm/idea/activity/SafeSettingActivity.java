/*
 * Security settings menu: one button opens the password-change screen, another opens the
 * phone-binding screen, and the title-bar back button closes this screen. Closing uses the same
 * left-to-right slide as the system back key.
 */
package com.atm.idea.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.atm.idea.ActionBarActivity;
import com.atm.idea.R;
import com.atm.idea.bean.Const;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 功能：安全设置
 */
public class SafeSettingActivity extends ActionBarActivity {
    Const.LaunchModel mLaunchModel;
    @ViewInject(R.id.btn_change_pass)
    private Button mBtnChangePass;
    @ViewInject(R.id.btn_change_phone)
    private Button mBtnChangePhone;

    @ViewInject(R.id.master_bar_title)
    private TextView mMasterTitle;//标题文字
    @ViewInject(R.id.master_bar_back)
    private Button mBtnBack;//返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        // Injection must follow setContentView so the annotated buttons and the click handler bind
        // to views in the inflated layout.
        ViewUtils.inject(this);
    }

    @OnClick({R.id.btn_change_pass, R.id.btn_change_phone,R.id.master_bar_back})
    public void onClick(View v) {
        // Each case ends with its own break, so one tap starts at most one action; any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.btn_change_pass: {//修改密码
                launchActivity(null, SafeSPasswordActivity.class);
            }
            break;
            case R.id.btn_change_phone: {//修改手机绑定
                launchActivity(null, SafeSChangPhoneNews.class);
            }
            break;
            case R.id.master_bar_back: {//关闭按钮
                onBackPressed();
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void configActionBar() {
        mMasterTitle.setText(R.string.safe_setting);
        mMasterTitle.setTextSize(20);
        mBtnBack.setVisibility(View.VISIBLE);
    }
    @Override
    public void onBackPressed() {
        // finish is called after super.onBackPressed with the reverse slide animation set in
        // between, matching the other settings screens.
        super.onBackPressed();
        overridePendingTransition(R.anim.enter_lefttoright,
                R.anim.exit_lefttoright);
        finish();
    }
}
