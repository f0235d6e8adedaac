package com.elbevan.app.model;

/**
 * 上传文件的结果
 */
public class UploadInfo {
    private String url; // 文件url
    private String imgUrl; // 视频封面url

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
