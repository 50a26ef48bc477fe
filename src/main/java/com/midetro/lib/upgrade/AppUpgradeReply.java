/*
 * Exposes one upgrade-check reply through getters only. With no setters, the fields are filled
 * when the reply is parsed, and any field missing from the reply keeps Java's default of 0 or
 * null.
 */
package com.midetro.lib.upgrade;

/**
 * 功能：检查升级的服务器应答（Gson 按字段名解析）：updateFlag 0 不升级 / 1 普通升级 / 2 强制升级，
 * 新版本号、版本名、说明、安装包下载地址与大小（字节）
 */
public class AppUpgradeReply {
    private int updateFlag;
    private int versionCode;
    private String versionName;
    private String desc;
    private String downloadUrl;
    private long size;

    public int getUpdateFlag() {
        return updateFlag;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getSize() {
        return size;
    }
}
