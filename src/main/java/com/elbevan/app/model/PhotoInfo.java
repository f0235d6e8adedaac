package com.elbevan.app.model;

/**
 * 资讯图片，资讯的 imgUrl 是它的 JSON 数组
 */
public class PhotoInfo {
    private String url; // 图片url

    public String getUrl() {
        return url;
    }
}
