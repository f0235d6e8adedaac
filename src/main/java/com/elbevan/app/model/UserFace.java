package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户人脸信息
 */
public class UserFace implements Parcelable {
    private String id; // 人脸id
    private String face; // 人脸照片url
    private String username; // 姓名
    private String mobile; // 手机号
    private String status; // 审核状态，"failed"为无效

    public UserFace() {
    }

    public String getId() {
        return id;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.face);
        dest.writeString(this.username);
        dest.writeString(this.mobile);
        dest.writeString(this.status);
    }

    protected UserFace(Parcel in) {
        this.id = in.readString();
        this.face = in.readString();
        this.username = in.readString();
        this.mobile = in.readString();
        this.status = in.readString();
    }

    public static final Creator<UserFace> CREATOR = new Creator<UserFace>() {
        @Override
        public UserFace createFromParcel(Parcel source) {
            return new UserFace(source);
        }

        @Override
        public UserFace[] newArray(int size) {
            return new UserFace[size];
        }
    };
}
