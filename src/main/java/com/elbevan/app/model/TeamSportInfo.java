/*
 * List item for a team sport that can also tell whether a given user is its originator. It is
 * Parcelable and writes all nine fields as strings in declaration order. The protected parcel
 * constructor reads them back in that same order, so a subclass can call it and then read its own
 * fields.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 运动团列表项；TeamSportDetailInfo 在它之后写入自己的字段
 */
public class TeamSportInfo implements Parcelable {
    private String id; // 运动团id
    private String title; // 活动名称
    private String banner; // 封面图url
    private String sportType; // 运动类型 RUNNING/WALKING/CYCLING
    private String activityStartTime; // 活动开始时间
    private String activityEndTime; // 活动结束时间
    private String originatorId; // 发起人id
    private String originatorName; // 发起人名字
    private String originatorHeader; // 发起人头像url

    public TeamSportInfo() {
    }

    /**
     * 不区分大小写比较发起人id
     */
    public boolean isOriginator(String userId) {
        // A null originatorId returns false before any comparison is made. A null userId also
        // gives false, because equalsIgnoreCase(null) is false. originatorId "AbC" matches userId
        // "abc".
        return originatorId != null && originatorId.equalsIgnoreCase(userId);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getSportType() {
        return sportType;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    public String getOriginatorName() {
        return originatorName;
    }

    public String getOriginatorHeader() {
        return originatorHeader;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout. A new field has to go at the same position in the
        // constructor, and before any subclass data, because subclasses append their fields after
        // super.writeToParcel.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.banner);
        dest.writeString(this.sportType);
        dest.writeString(this.activityStartTime);
        dest.writeString(this.activityEndTime);
        dest.writeString(this.originatorId);
        dest.writeString(this.originatorName);
        dest.writeString(this.originatorHeader);
    }

    /**
     * Protected so subclasses can chain to it; it consumes exactly nine strings from the parcel.
     */
    protected TeamSportInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.banner = in.readString();
        this.sportType = in.readString();
        this.activityStartTime = in.readString();
        this.activityEndTime = in.readString();
        this.originatorId = in.readString();
        this.originatorName = in.readString();
        this.originatorHeader = in.readString();
    }

    /**
     * Android uses this to rebuild base instances only, so a subclass needs its own CREATOR to
     * restore its extra fields.
     */
    public static final Creator<TeamSportInfo> CREATOR = new Creator<TeamSportInfo>() {
        @Override
        public TeamSportInfo createFromParcel(Parcel source) {
            return new TeamSportInfo(source);
        }

        @Override
        public TeamSportInfo[] newArray(int size) {
            return new TeamSportInfo[size];
        }
    };
}
