package cn.jpush.android.api;

import java.util.Set;

/**
 * 功能：代替极光推送 SDK 的 TagAliasCallback（推送服务不在本项目里重建，见 JPushInterface）
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
