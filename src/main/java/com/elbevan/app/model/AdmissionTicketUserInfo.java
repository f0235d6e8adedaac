/*
 * Holds a user's ticket usage record, its id together with the remaining and total use counts, and
 * passes it between Android components as a Parcelable.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户门票的使用记录
 */
public class AdmissionTicketUserInfo implements Parcelable {
    private String id; // 记录id
    private int times; // 剩余次数
    private int totalTimes; // 总次数

    public AdmissionTicketUserInfo() {
    }

    public String getId() {
        return id;
    }

    public int getTimes() {
        return times;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of id, times and totalTimes must match the read order in the Parcel
        // constructor, or the counts get swapped.
        dest.writeString(this.id);
        dest.writeInt(this.times);
        dest.writeInt(this.totalTimes);
    }

    protected AdmissionTicketUserInfo(Parcel in) {
        this.id = in.readString();
        this.times = in.readInt();
        this.totalTimes = in.readInt();
    }

    /**
     * Lets Android rebuild records from a Parcel and create arrays of them.
     */
    public static final Creator<AdmissionTicketUserInfo> CREATOR = new Creator<AdmissionTicketUserInfo>() {
        @Override
        public AdmissionTicketUserInfo createFromParcel(Parcel source) {
            return new AdmissionTicketUserInfo(source);
        }

        @Override
        public AdmissionTicketUserInfo[] newArray(int size) {
            return new AdmissionTicketUserInfo[size];
        }
    };
}
