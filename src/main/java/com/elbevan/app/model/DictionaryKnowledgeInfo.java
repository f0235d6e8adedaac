/*
 * Carries one tutorial: cover and video image URLs, title, price, HTML introduction, video list
 * and purchase flag, and passes it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor agree on an order that differs from the field declaration order, so both
 * must change together. The text helpers build a web page from the introduction and price labels
 * from price and payState, and getBuyTips is built on getPriceText.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elbevan.app.utils.StringUtils;

import java.util.List;

/**
 * 百科知识
 */
public class DictionaryKnowledgeInfo implements Parcelable {

    /**
     * 标题id
     */
    private String titleId;
    private String id;
    /**
     * 封面图
     */
    private String imgUrl;
    /**
     * 标题
     */
    private String name;
    /**
     * 金额
     */
    private float price;
    /**
     * 介绍
     */
    private String introduce;

    private String videos;
    /**
     * 视频列表
     */
    private List<VideoInfo> tutorialVideo;
    /**
     * 是否已经购买
     */
    private boolean payState;
    private String videosImgUrl;

    /**
     * Wraps the introduction, inserted unchanged as markup, in a minimal HTML page whose viewport
     * meta sets initial scale 1 and turns off user scaling. A null or empty introduction returns
     * "" instead of an empty page.
     */
    public String getIntroductionHtmlWithHead() {
        if (TextUtils.isEmpty(this.introduce)) return "";
        return "<html><head><meta name=\"viewport\" content=\"width=100%,initial-scale=1,user-scalable=0\"></head><body>"
                + this.introduce + "</body></html>";
    }

    //付费提示
    public String getBuyTips(){
        // Ends with getPriceText, so a free tutorial's tip ends in "免费" and a bought one's tip
        // includes "已购买".
        return "该教程为付费教程，请先购买教程" + this.getPriceText();
    }

    //价格文本
    public String getPriceText(){
        // Uses an exact float comparison, so only a price of exactly 0 counts as free. This check
        // comes before payState, so a free tutorial never shows the bought label.
        if(this.price == 0 ){
            return "免费";
        }

        if(payState){
            return "已购买 " + StringUtils.getRmbWithUnit(this.price);
        }
        return StringUtils.getRmbWithUnit(this.price);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getVideosImgUrl() {
        return videosImgUrl;
    }

    public void setVideosImgUrl(String videosImgUrl) {
        this.videosImgUrl = videosImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is id, name, introduce, imgUrl, price, videos, titleId, videosImgUrl,
     * tutorialVideo, payState; the Parcel constructor reads back the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.introduce);
        dest.writeString(this.imgUrl);
        dest.writeFloat(this.price);
        dest.writeString(this.videos);
        dest.writeString(this.titleId);
        dest.writeString(this.videosImgUrl);
        dest.writeTypedList(this.tutorialVideo);
        dest.writeByte(this.payState ? (byte) 1 : (byte) 0);
    }

    public DictionaryKnowledgeInfo() {
    }

    protected DictionaryKnowledgeInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.introduce = in.readString();
        this.imgUrl = in.readString();
        this.price = in.readFloat();
        this.videos = in.readString();
        this.titleId = in.readString();
        this.videosImgUrl = in.readString();
        // VideoInfo.CREATOR rebuilds each list element. A null list written by writeTypedList
        // comes back as null, not as an empty list.
        this.tutorialVideo = in.createTypedArrayList(VideoInfo.CREATOR);
        this.payState = in.readByte() != 0;
    }

    public static final Creator<DictionaryKnowledgeInfo> CREATOR = new Creator<DictionaryKnowledgeInfo>() {
        @Override
        public DictionaryKnowledgeInfo createFromParcel(Parcel source) {
            return new DictionaryKnowledgeInfo(source);
        }

        @Override
        public DictionaryKnowledgeInfo[] newArray(int size) {
            return new DictionaryKnowledgeInfo[size];
        }
    };

    public List<VideoInfo> getTutorialVideo() {
        return tutorialVideo;
    }

    public void setTutorialVideo(List<VideoInfo> tutorialVideo) {
        this.tutorialVideo = tutorialVideo;
    }

    public boolean getPayState() {
        return payState;
    }

    public void setPayState(boolean payState) {
        this.payState = payState;
    }
}
