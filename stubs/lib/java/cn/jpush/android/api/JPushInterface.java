package cn.jpush.android.api;

import android.content.Context;

/**
 * 功能：极光推送 SDK（JPushInterface）的简单代替。推送服务不在本项目里重建：
 * 不连接任何服务器，也不会收到推送。setAlias 立即以成功（0）回调。
 */
public class JPushInterface {
    public static void init(Context context) {
    }

    /**
     * Calls back at once on the calling thread with code 0; the real SDK reports the result later.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    public static void stopPush(Context context) {
    }
}
