/*
 * Static wrappers that pass each tag and message unchanged to Android Log's info, error and debug
 * calls.
 */
package com.atm.idea.util;

import android.util.Log;

/**
 * Log日志管理
 * 
 */
public class ALog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
