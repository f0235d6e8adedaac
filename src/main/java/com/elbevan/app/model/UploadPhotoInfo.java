package com.elbevan.app.model;

import com.google.gson.annotations.Expose;

/**
 * 待发布的图片；只有 @Expose 的 url 会随资讯提交
 */
public class UploadPhotoInfo {
    private String photoPath; // 本地路径
    @Expose
    private String url; // 上传后的url

    public UploadPhotoInfo() {
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
