package com.elbevan.app.model;

/**
 * 版本更新信息
 */
public class VersionInfo {
    private String hasUpdate; // "1"有更新
    private String forceUpdate; // "1"强制更新
    private String updateUrl; // 下载地址

    public String getHasUpdate() {
        return hasUpdate;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
