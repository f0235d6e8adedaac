/*
 * Holds a competition event and derives its display text and sign-up state from the raw fields:
 * price, time range, remaining places, and whether sign-up has opened, closed or filled up. Every
 * time text goes through the private format helper, which falls back to the raw string when
 * parsing fails. The sign-up checks compare against the current clock on each call, so their
 * results change over time. The event travels with its list of signed-up users between Android
 * components as a Parcelable, whose write order and read order must match.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 赛事活动
 */
public class EventInfo implements Parcelable {
    private String id; // 赛事id
    private String name; // 赛事名称
    private String imgUrl; // 封面url
    private String place; // 举办地点
    private String informationId; // 关联资讯id
    private String startTime; // 开始时间
    private String endTime; // 结束时间
    private String signUpStartTime; // 报名开始时间
    private String signUpEndTime; // 报名截止时间
    private int limitNumber; // 名额，0不限
    private int signUpNumber; // 已报名人数
    private float price; // 报名费
    private String introduce; // 赛事介绍(HTML)
    private int activityType; // 活动类型，2不需手机号和身份证
    private List<UserInfo> userList; // 已报名用户

    public EventInfo() {
    }

    public boolean isFree() {
        // Exact float comparison: only a price of exactly 0 counts as free, while 0.01 is charged.
        return price == 0;
    }

    public String getPriceWithFree() {
        // Free events show "免费" in place of a money string.
        return isFree() ? "免费" : StringUtils.getRmbWithUnit(price);
    }

    public String getEventDatetimeInterval() {
        return format(startTime, "yyyy-MM-dd HH:mm") + " ~ " + format(endTime, "yyyy-MM-dd HH:mm");
    }

    public String getDeadlineText() {
        return "报名截止：" + format(signUpEndTime, "yyyy-MM-dd HH:mm");
    }

    public String getSignUpStartTimeText() {
        return format(signUpStartTime, "MM月dd日 HH:mm") + " 开始报名";
    }

    public String getSurplusNumberText() {
        // A limitNumber of zero or below means there is no cap.
        if (limitNumber <= 0) {
            return "名额不限";
        }
        // Clamped at 0, so a limit of 50 with 53 signed up shows 0 rather than -3.
        return "剩余名额：" + Math.max(0, limitNumber - signUpNumber) + "人";
    }

    public boolean isFull() {
        // An unlimited event (limit 0) is never full; with a limit of 50 it counts as full from
        // the 50th sign-up on.
        return limitNumber > 0 && signUpNumber >= limitNumber;
    }

    /**
     * 没有报名开始时间时视为已开始
     */
    public boolean isStartSignUp() {
        Date start = DateTimeUtils.StringToDate(signUpStartTime);
        // "Not before the start" means the exact start instant already counts as open.
        return start == null || !new Date().before(start);
    }

    public boolean isEventEndSignUp() {
        Date end = DateTimeUtils.StringToDate(signUpEndTime);
        // Unlike the start check, a missing or unparsable deadline means sign-up never ends; the
        // deadline instant itself still counts as open.
        return end != null && new Date().after(end);
    }

    public String getIntroduceHtmlWithHead() {
        // A null or empty introduction gives an empty string, not an empty page.
        if (TextUtils.isEmpty(this.introduce)) return "";
        // Wraps the fragment in a page with a viewport meta tag, so a WebView scales it to the
        // screen width with zoom turned off.
        return "<html><head><meta name=\"viewport\" content=\"width=100%,initial-scale=1,user-scalable=0\"></head><body>"
                + this.introduce + "</body></html>";
    }

    /**
     * 解析不了时原样返回
     */
    private static String format(String time, String pattern) {
        Date date = DateTimeUtils.StringToDate(time);
        // A null parse result keeps the raw text, or gives an empty string when the text itself is
        // null.
        if (date == null) {
            return time == null ? "" : time;
        }
        return DateTimeUtils.formatDate(date, pattern);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPlace() {
        return place;
    }

    public String getInformationId() {
        return informationId;
    }

    public float getPrice() {
        return price;
    }

    public int getActivityType() {
        return activityType;
    }

    public List<UserInfo> getUserList() {
        return userList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imgUrl);
        dest.writeString(this.place);
        dest.writeString(this.informationId);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.signUpStartTime);
        dest.writeString(this.signUpEndTime);
        dest.writeInt(this.limitNumber);
        dest.writeInt(this.signUpNumber);
        dest.writeFloat(this.price);
        dest.writeString(this.introduce);
        dest.writeInt(this.activityType);
        // Needs UserInfo to be Parcelable; the list is read back with UserInfo.CREATOR at the same
        // position.
        dest.writeTypedList(this.userList);
    }

    /**
     * Reads in writeToParcel's exact order, with the user list last.
     */
    protected EventInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.imgUrl = in.readString();
        this.place = in.readString();
        this.informationId = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.signUpStartTime = in.readString();
        this.signUpEndTime = in.readString();
        this.limitNumber = in.readInt();
        this.signUpNumber = in.readInt();
        this.price = in.readFloat();
        this.introduce = in.readString();
        this.activityType = in.readInt();
        this.userList = in.createTypedArrayList(UserInfo.CREATOR);
    }

    /**
     * Lets Android rebuild events from a Parcel and create arrays of them.
     */
    public static final Creator<EventInfo> CREATOR = new Creator<EventInfo>() {
        @Override
        public EventInfo createFromParcel(Parcel source) {
            return new EventInfo(source);
        }

        @Override
        public EventInfo[] newArray(int size) {
            return new EventInfo[size];
        }
    };
}
