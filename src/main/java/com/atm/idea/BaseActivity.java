/*
 * Base for all screens: it launches another screen with a slide while keeping the current one on
 * the stack, and shows short toasts.
 */
package com.atm.idea;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 功能：所有界面的基类，提供界面跳转与提示
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 跳转到 cls 界面，不关闭当前界面
	 * 
	 * @param extras
	 *            传递的参数，可为 null
	 * @param cls
	 *            目标界面
	 */
	public void launchActivity(Bundle extras, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
		// This must follow startActivity so the right-to-left slide applies to this switch.
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_righttoleft);
	}

	/** 短提示 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
