package com.elbevan.app.model;

/**
 * 网页地址
 */
public class WebPageUrlInfo {
    private String url; // 网页url

    public String getUrl() {
        return url;
    }
}
