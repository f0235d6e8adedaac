package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 教程视频
 */
public class VideoInfo implements Parcelable {
    private String id; // 视频id
    private String videoName; // 视频名称
    private String videos; // 视频url
    private String videosImgUrl; // 视频封面url
    private String introduce; // 视频介绍(HTML)

    public VideoInfo() {
    }

    /**
     * 介绍包上适配屏幕宽度的页面头；没有介绍时返回""
     */
    public String getIntroductionHtmlWithHead() {
        if (TextUtils.isEmpty(this.introduce)) return "";
        return "<html><head><meta name=\"viewport\" content=\"width=100%,initial-scale=1,user-scalable=0\"></head><body>"
                + this.introduce + "</body></html>";
    }

    public String getId() {
        return id;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getVideosImgUrl() {
        return videosImgUrl;
    }

    public String getIntroduce() {
        return introduce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.videoName);
        dest.writeString(this.videos);
        dest.writeString(this.videosImgUrl);
        dest.writeString(this.introduce);
    }

    protected VideoInfo(Parcel in) {
        this.id = in.readString();
        this.videoName = in.readString();
        this.videos = in.readString();
        this.videosImgUrl = in.readString();
        this.introduce = in.readString();
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
