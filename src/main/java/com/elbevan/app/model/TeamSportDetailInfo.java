/*
 * Extends TeamSportInfo with the detail fields of one group sport activity: sign-up window,
 * capacity, route length, fees, descriptions, QR code, joined count and originator. It carries
 * them across components as a Parcelable. Parceling is layered: the parent writes and reads its
 * own fields first, then this class appends and reads back its own in one fixed order, ending with
 * the nested OriginatorUser. getCity is the only accessor here that transforms its field.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbevan.app.utils.CityNameUtils;

public class TeamSportDetailInfo extends TeamSportInfo {
    private String jointStartEndTime;// 报名时间	String
    private int maxNum;//参与人数上限
    private String startAddress;//起始地点，地址名字	String
    private float totalKm;//总公里数
    private float price;//约课费用
    private float freeBack;//履约返利
    private String activityPlanPicture;//活动规划拍照	String
    private String description;//活动说明	String
    private String attentionDescription;//注意说明	String
    private String city;//起始地点，地址City	String
    private String qrCode;//二维码	String
    private String joinNum;
    private String joinLastTime;
    private OriginatorUser originatorUser;

    public String getJointStartEndTime() {
        return jointStartEndTime;
    }

    public void setJointStartEndTime(String jointStartEndTime) {
        this.jointStartEndTime = jointStartEndTime;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public float getTotalKm() {
        return totalKm;
    }

    public void setTotalKm(float totalKm) {
        this.totalKm = totalKm;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getFreeBack() {
        return freeBack;
    }

    public void setFreeBack(float freeBack) {
        this.freeBack = freeBack;
    }

    public String getActivityPlanPicture() {
        return activityPlanPicture;
    }

    public void setActivityPlanPicture(String activityPlanPicture) {
        this.activityPlanPicture = activityPlanPicture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttentionDescription() {
        return attentionDescription;
    }

    public void setAttentionDescription(String attentionDescription) {
        this.attentionDescription = attentionDescription;
    }

    /**
     * Returns the stored city passed through CityNameUtils.getCityNameTrim. writeToParcel sends
     * the untrimmed field, so a parceled copy is trimmed again on each read instead of being
     * stored trimmed.
     */
    public String getCity() {
        return CityNameUtils.getCityNameTrim(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getJoinNum() {
        return joinNum;
    }

    public void setJoinNum(String joinNum) {
        this.joinNum = joinNum;
    }

    public String getJoinLastTime() {
        return joinLastTime;
    }

    public void setJoinLastTime(String joinLastTime) {
        this.joinLastTime = joinLastTime;
    }

    public OriginatorUser getOriginatorUser() {
        return originatorUser;
    }

    public void setOriginatorUser(OriginatorUser originatorUser) {
        this.originatorUser = originatorUser;
    }

    /**
     * Returns 0, meaning the parceled data carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * super.writeToParcel must run first, because the Parcel constructor calls super(in) before
     * reading these fields. After that, the order of jointStartEndTime, maxNum, startAddress, the
     * three floats, the strings and originatorUser must mirror the reads below exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.jointStartEndTime);
        dest.writeInt(this.maxNum);
        dest.writeString(this.startAddress);
        dest.writeFloat(this.totalKm);
        dest.writeFloat(this.price);
        dest.writeFloat(this.freeBack);
        dest.writeString(this.activityPlanPicture);
        dest.writeString(this.description);
        dest.writeString(this.attentionDescription);
        dest.writeString(this.city);
        dest.writeString(this.qrCode);
        dest.writeString(this.joinNum);
        dest.writeString(this.joinLastTime);
        // writeParcelable records the object's class name along with its data, and readParcelable
        // uses that name with the supplied class loader to rebuild it. A null originatorUser is
        // written as null and read back as null.
        dest.writeParcelable(this.originatorUser, flags);
    }

    public TeamSportDetailInfo() {
    }

    /**
     * Reads in write order: the parent's fields through super(in), then this class's fields. A
     * mismatch would shift every later value into the wrong field.
     */
    protected TeamSportDetailInfo(Parcel in) {
        super(in);
        this.jointStartEndTime = in.readString();
        this.maxNum = in.readInt();
        this.startAddress = in.readString();
        this.totalKm = in.readFloat();
        this.price = in.readFloat();
        this.freeBack = in.readFloat();
        this.activityPlanPicture = in.readString();
        this.description = in.readString();
        this.attentionDescription = in.readString();
        this.city = in.readString();
        this.qrCode = in.readString();
        this.joinNum = in.readString();
        this.joinLastTime = in.readString();
        // OriginatorUser's class loader is passed so the Parcel can find that class when creating
        // the object.
        this.originatorUser = in.readParcelable(OriginatorUser.class.getClassLoader());
    }

    /**
     * Lets the framework rebuild this subclass, not TeamSportInfo, from a Parcel.
     */
    public static final Creator<TeamSportDetailInfo> CREATOR = new Creator<TeamSportDetailInfo>() {
        @Override
        public TeamSportDetailInfo createFromParcel(Parcel source) {
            return new TeamSportDetailInfo(source);
        }

        @Override
        public TeamSportDetailInfo[] newArray(int size) {
            return new TeamSportDetailInfo[size];
        }
    };

}
