/*
 * Extends the payment model with the appointment-sport flag and the chosen day, and writes them
 * into a Parcel so a sign-up can be passed between Android components.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
  * 运动报名model类
  */
public class SportSignUpInfo extends PaymentInfo {
    //是不是约运动
    private boolean isDateSport;
    //约运动报名日期
    private String day;

    public SportSignUpInfo() {
    }

    public boolean isDateSport() {
        return isDateSport;
    }

    public void setDateSport(boolean dateSport) {
        isDateSport = dateSport;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent fields are written first and these two after; the Parcel constructor reads
        // them back in the same order. Adding a field means updating both places in step.
        super.writeToParcel(dest, flags);
        // The flag is stored as a single byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        dest.writeByte(this.isDateSport ? (byte) 1 : (byte) 0);
        dest.writeString(this.day);
    }

    protected SportSignUpInfo(Parcel in) {
        super(in);
        this.isDateSport = in.readByte() != 0;
        this.day = in.readString();
    }

    /**
     * Parcel uses this creator to rebuild single instances and arrays of this type.
     */
    public static final Parcelable.Creator<SportSignUpInfo> CREATOR = new Parcelable.Creator<SportSignUpInfo>() {
        @Override
        public SportSignUpInfo createFromParcel(Parcel source) {
            return new SportSignUpInfo(source);
        }

        @Override
        public SportSignUpInfo[] newArray(int size) {
            return new SportSignUpInfo[size];
        }
    };
}
