/*
 * Caches the screen size read from an Activity and copies it into Const; until initScreen runs,
 * the getters fall back to system display metrics, and dp/px conversion always uses the system
 * density.
 */
package com.atm.idea.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.atm.idea.bean.Const;

/**
 * 功能：屏幕尺寸与 dp/px 换算
 */
public class ScreenUtils {
	private static int sScreenW;
	private static int sScreenH;

	/**
	 * 读取当前界面的屏幕宽高，同时写入 Const.SCREEN_WIDTH / SCREEN_HEIGHT
	 */
	public static void initScreen(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		sScreenW = dm.widthPixels;
		sScreenH = dm.heightPixels;
		Const.SCREEN_WIDTH = sScreenW;
		Const.SCREEN_HEIGHT = sScreenH;
	}

	/** 屏幕宽度（px），未初始化时取系统值 */
	public static int getScreenW() {
		if (sScreenW <= 0) {
			// A value of zero means initScreen has not run yet.
			return Resources.getSystem().getDisplayMetrics().widthPixels;
		}
		return sScreenW;
	}

	/** 屏幕高度（px），未初始化时取系统值 */
	public static int getScreenH() {
		if (sScreenH <= 0) {
			return Resources.getSystem().getDisplayMetrics().heightPixels;
		}
		return sScreenH;
	}

	/** dp 转 px，不依赖 initScreen */
	public static int dp2px(float dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Adds 0.5 before truncating, which rounds to the nearest pixel; for example, 3dp at
		// density 1.5 gives 4.5 + 0.5, so 5.
		return (int) (dp * density + 0.5f);
	}

	/** px 转 dp */
	public static int px2dp(int px) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
