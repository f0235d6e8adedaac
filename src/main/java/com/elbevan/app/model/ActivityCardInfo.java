/*
 * Holds a VIP activity card as received, formats its price, stores and validity range for display,
 * and decides whether it can be used at a given store on a given date. The display getters rebuild
 * their text from the raw fields on each call, and both date ends go through the private day
 * helper. The card also travels between Android components as a Parcelable, whose write order and
 * read order must match field for field.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.StringUtils;

import java.util.Arrays;
import java.util.Date;

/**
 * VIP活动卡
 */
public class ActivityCardInfo implements Parcelable {
    private String id; // 卡id
    private String title; // 卡名称
    private String avatar; // 持卡人头像url
    private float price; // 价格
    private String shopIds; // 适用门店id，逗号分隔
    private String shopNames; // 适用门店名称
    private String startTime; // 有效期开始 yyyy-MM-dd
    private String endTime; // 有效期结束 yyyy-MM-dd
    private boolean useToday; // 今天是否已使用

    public ActivityCardInfo() {
    }

    public String getPriceText() {
        return StringUtils.getRmbWithUnit(price);
    }

    public String getStoreListText() {
        return "适用门店：" + (shopNames == null ? "" : shopNames);
    }

    public String getDatetimeText() {
        return "有效期：" + day(startTime) + " 至 " + day(endTime);
    }

    /**
     * 门店在适用门店中，且日期(取前10位 yyyy-MM-dd)在有效期内时可用
     */
    public boolean canUse(String storeId, String date) {
        // Any missing input or missing card field makes the card unusable, before any split or
        // string comparison is attempted.
        if (TextUtils.isEmpty(storeId) || TextUtils.isEmpty(date) || TextUtils.isEmpty(shopIds)
                || TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return false;
        }
        // Exact match against each comma-separated id, so shopIds "3,15" accepts "15" but not "1".
        if (!Arrays.asList(shopIds.split(",")).contains(storeId)) {
            return false;
        }
        // Cuts a full timestamp to its first 10 characters, the yyyy-MM-dd part, so it compares as
        // a plain day.
        String useDay = date.length() > 10 ? date.substring(0, 10) : date;
        // Plain string comparison works because zero-padded yyyy-MM-dd strings sort in date order;
        // both the start day and the end day count as valid.
        return useDay.compareTo(startTime) >= 0 && useDay.compareTo(endTime) <= 0;
    }

    /**
     * 只取时间的日期部分；解析不了时原样返回
     */
    private static String day(String time) {
        Date date = DateTimeUtils.StringToDate(time);
        // A null parse result falls back to the raw text, or to an empty string when the text
        // itself is null.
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

    public String getAvatar() {
        return avatar;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isUseToday() {
        return useToday;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.avatar);
        dest.writeFloat(this.price);
        dest.writeString(this.shopIds);
        dest.writeString(this.shopNames);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        // The boolean goes as a single byte, 1 or 0, and is read back as true for any nonzero
        // byte.
        dest.writeByte(this.useToday ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; changing one side without the
     * other shifts every later value.
     */
    protected ActivityCardInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.avatar = in.readString();
        this.price = in.readFloat();
        this.shopIds = in.readString();
        this.shopNames = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.useToday = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild cards from a Parcel and create arrays of them.
     */
    public static final Creator<ActivityCardInfo> CREATOR = new Creator<ActivityCardInfo>() {
        @Override
        public ActivityCardInfo createFromParcel(Parcel source) {
            return new ActivityCardInfo(source);
        }

        @Override
        public ActivityCardInfo[] newArray(int size) {
            return new ActivityCardInfo[size];
        }
    };
}
