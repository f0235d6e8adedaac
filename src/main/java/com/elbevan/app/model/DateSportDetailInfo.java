/*
 * Extends the meetup data of DateSportInfo with the user who started it. The parent's
 * writeToParcel and Parcel constructor run first, so the originator object always follows the
 * parent fields in the stream and is read back in the same place.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 约运动详情
 */

public class DateSportDetailInfo extends DateSportInfo {

    private OriginatorUser originatorUser;

    public OriginatorUser getOriginatorUser() {
        return originatorUser;
    }

    public void setOriginatorUser(OriginatorUser originatorUser) {
        this.originatorUser = originatorUser;
    }

    /**
     * Compares the given id with getOriginatorId ignoring case. A null userId gives false.
     */
    public boolean isOriginator(String userId) {
        if (getOriginatorId().equalsIgnoreCase(userId)) {
            return true;
        }

        return false;
    }


    public static final Parcelable.Creator<DateSportDetailInfo> CREATOR = new Parcelable.Creator<DateSportDetailInfo>() {
        @Override
        public DateSportDetailInfo createFromParcel(Parcel source) {
            return new DateSportDetailInfo(source);
        }

        @Override
        public DateSportDetailInfo[] newArray(int size) {
            return new DateSportDetailInfo[size];
        }
    };

    public DateSportDetailInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.originatorUser, flags);
    }

    protected DateSportDetailInfo(Parcel in) {
        super(in);
        this.originatorUser = in.readParcelable(OriginatorUser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
