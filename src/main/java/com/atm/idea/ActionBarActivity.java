/*
 * Base for screens with a title bar. Subclasses set their layout and inject views in onCreate, and
 * onPostCreate then calls configActionBar. A scan result that comes back with the scan request
 * code is passed on to the capture result screen.
 */
package com.atm.idea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.atm.idea.activity.CaptureResultActivity;

/**
 * 功能：带标题栏的界面基类。子类在 onCreate 中设置布局并注入控件后，由基类调用 configActionBar 配置标题栏
 */
public abstract class ActionBarActivity extends BaseActivity {
	/** 底部导航栏扫一扫的请求码（ATMFrameLayout） */
	private static final int REQUEST_SCAN = 30;

	/** 配置标题栏，子类的控件此时已注入 */
	public abstract void configActionBar();

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// onPostCreate runs after the subclass onCreate has returned, so the injected views are
		// already set here.
		configActionBar();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 扫描结果交给扫码结果界面处理
		if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
			Intent intent = new Intent(this, CaptureResultActivity.class);
			intent.putExtras(data);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
		}
	}
}
