package com.lidroid.xutils.util;

import android.util.Log;

/**
 * 功能：代替 xUtils 2 的 LogUtils：写 android.util.Log，TAG 为调用处 "类名.方法(L:行号)"
 */
public class LogUtils {

    private LogUtils() {
    }

    private static String generateTag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }

    /**
     * Every call logs: the allowD-style switches and customTagPrefix of xUtils do not exist here.
     */
    public static void d(String content) {
        Log.d(generateTag(), String.valueOf(content));
    }

    public static void e(String content) {
        Log.e(generateTag(), String.valueOf(content));
    }

    public static void i(String content) {
        Log.i(generateTag(), String.valueOf(content));
    }

    public static void w(String content) {
        Log.w(generateTag(), String.valueOf(content));
    }
}
