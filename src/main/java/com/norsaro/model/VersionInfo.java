/*
 * Carries the server's update check: the newest versionCode and name, the prompt title and text,
 * the download address, the version threshold below which an update is required, and the cache
 * version text. Fields are filled from JSON with unknown keys ignored and are only read
 * afterwards.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 版本信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VersionInfo {

    /** 缓存版本号，数字文本；变大时清除本地缓存的城市和班次 */
    private String cacheVersion;
    /** 最新版本号 */
    private int versionCode;
    /** 最新版本名称 */
    private String versionName;
    /** 更新提示内容 */
    private String alertMsg;
    /** 更新提示标题 */
    private String alertTitle;
    /** 低于此版本号必须更新 */
    private int needUpdateVersionCode;
    /** 安装包下载地址 */
    private String updateUrl;

    public VersionInfo() {
    }

    public String getCacheVersion() {
        return cacheVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getAlertMsg() {
        return alertMsg;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public int getNeedUpdateVersionCode() {
        return needUpdateVersionCode;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
