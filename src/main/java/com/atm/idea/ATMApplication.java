/*
 * Holds the logged-in account and the main menu screen in static fields that every screen can
 * read, and starts push once at process start when sAllowPush is true.
 */
package com.atm.idea;

import android.app.Activity;
import android.app.Application;

import com.atm.idea.bean.Login;

import cn.jpush.android.api.JPushInterface;

/**
 * 功能：应用入口，保存当前登录账户与主界面，并初始化推送
 */
public class ATMApplication extends Application {
	/** 当前登录的账户 */
	public static Login login;
	/** 主菜单界面（MenuActivity），切换账户时由其它界面关闭 */
	public static Activity mainActivity;
	/** 是否启用推送 */
	public static boolean sAllowPush = true;

	@Override
	public void onCreate() {
		super.onCreate();
		if (sAllowPush) {
			JPushInterface.init(this);
		}
	}
}
