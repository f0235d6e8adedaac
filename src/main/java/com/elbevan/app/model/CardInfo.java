/*
 * Holds an experience card, formats its original price, stores and validity range for display, and
 * travels between Android components as a Parcelable. Both date ends pass through the private day
 * helper, which falls back to the raw text when parsing fails. universalCanUse and isUniversal
 * read the same flag.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.StringUtils;

import java.util.Date;

/**
 * 体验卡
 */
public class CardInfo implements Parcelable {
    private String id; // 卡id
    private String title; // 卡名称
    private String courseId; // 适用课程id
    private float originPrice; // 原价
    private String shopNames; // 适用门店名称
    private String startTime; // 有效期开始
    private String endTime; // 有效期结束
    private boolean universal; // 是否通用卡
    private boolean giveExperienceCard; // 是否赠送的体验卡

    public CardInfo() {
    }

    public String getOriginPriceText() {
        return StringUtils.getRmbWithUnit(originPrice);
    }

    public String getStoreListText() {
        return "适用门店：" + (shopNames == null ? "" : shopNames);
    }

    public String getDatetimeText() {
        // Either end may be missing: a null time prints as empty, giving "有效期： 至 " when both are
        // null.
        return "有效期：" + day(startTime) + " 至 " + day(endTime);
    }

    /**
     * 通用卡不限课程
     */
    public boolean universalCanUse() {
        // Returns the same flag as isUniversal; no course check is made here.
        return universal;
    }

    /**
     * 只取时间的日期部分；解析不了时原样返回
     */
    private static String day(String time) {
        Date date = DateTimeUtils.StringToDate(time);
        // When parsing fails, the raw text is returned, or an empty string for a null time.
        if (date == null) {
            return time == null ? "" : time;
        }
        return DateTimeUtils.getEnDate(date);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCourseId() {
        return courseId;
    }

    public float getOriginPrice() {
        return originPrice;
    }

    public boolean isUniversal() {
        return universal;
    }

    public boolean isGiveExperienceCard() {
        return giveExperienceCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.courseId);
        dest.writeFloat(this.originPrice);
        dest.writeString(this.shopNames);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // Each boolean goes as a single byte, 1 or 0, at the position where the read side expects
        // it.
        dest.writeByte(this.universal ? (byte) 1 : (byte) 0);
        dest.writeByte(this.giveExperienceCard ? (byte) 1 : (byte) 0);
    }

    /**
     * Must read in writeToParcel's exact order, from id through giveExperienceCard; a reorder on
     * one side shifts every later field.
     */
    protected CardInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.courseId = in.readString();
        this.originPrice = in.readFloat();
        this.shopNames = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.universal = in.readByte() != 0;
        this.giveExperienceCard = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild cards from a Parcel and create arrays of them.
     */
    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };
}
