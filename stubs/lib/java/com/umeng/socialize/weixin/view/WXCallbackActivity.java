package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * 功能：友盟分享 SDK 里微信回调页 WXCallbackActivity 的简单代替。微信不在本项目里：
 * 没有结果可处理，打开后立即结束。
 */
public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes without handling any WeChat reply, unlike the SDK's page.
        finish();
    }
}
