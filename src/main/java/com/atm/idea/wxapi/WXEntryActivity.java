/*
 * Entry activity that inherits all WeChat callback handling from Umeng's WXCallbackActivity.
 */
package com.atm.idea.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
