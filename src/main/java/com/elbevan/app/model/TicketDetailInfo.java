/*
 * Extends a ticket with its store, use record, available time, description and rules, and extends
 * the parent's parcel format. The parent's fields come first, followed by the five fields added
 * here.
 */
package com.elbevan.app.model;

import android.os.Parcel;

/**
 * 门票详情，在 TicketInfo 之外还带门店、使用记录和说明
 */
public class TicketDetailInfo extends TicketInfo {
    private StoreInfo shopInfo; // 门店
    private AdmissionTicketUserInfo ticketUse; // 门票使用记录
    private String availableTime; // 可用时间
    private String description; // 门票说明
    private String rules; // 使用规则

    public TicketDetailInfo() {
    }

    public StoreInfo getShopInfo() {
        return shopInfo;
    }

    public AdmissionTicketUserInfo getTicketUse() {
        return ticketUse;
    }

    public String getAvailableTime() {
        return availableTime;
    }

    public String getDescription() {
        return description;
    }

    public String getRules() {
        return rules;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Calling super first puts TicketInfo's fields at the start, which matches super(in) in
        // the constructor. The nested store and use record are then written as parcelables.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.shopInfo, flags);
        dest.writeParcelable(this.ticketUse, flags);
        dest.writeString(this.availableTime);
        dest.writeString(this.description);
        dest.writeString(this.rules);
    }

    protected TicketDetailInfo(Parcel in) {
        super(in);
        // Each nested parcelable is read with its own class's loader so the right type is
        // recreated.
        this.shopInfo = in.readParcelable(StoreInfo.class.getClassLoader());
        this.ticketUse = in.readParcelable(AdmissionTicketUserInfo.class.getClassLoader());
        this.availableTime = in.readString();
        this.description = in.readString();
        this.rules = in.readString();
    }

    /**
     * Declared here so that unparcelling through this class builds a TicketDetailInfo and reads
     * the extra fields as well.
     */
    public static final Creator<TicketDetailInfo> CREATOR = new Creator<TicketDetailInfo>() {
        @Override
        public TicketDetailInfo createFromParcel(Parcel source) {
            return new TicketDetailInfo(source);
        }

        @Override
        public TicketDetailInfo[] newArray(int size) {
            return new TicketDetailInfo[size];
        }
    };
}
