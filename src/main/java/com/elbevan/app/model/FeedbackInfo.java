/*
 * Carries one store feedback entry and builds its labelled display strings. It is Parcelable so it
 * can be passed between Android components, and the parcel constructor reads the fields in exactly
 * the order writeToParcel writes them.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbevan.app.utils.DateTimeUtils;

import java.util.Date;

/**
 * 门店反馈
 */
public class FeedbackInfo implements Parcelable {
    private String userName; // 反馈人
    private int status; // 处理状态：0未处理 1已处理
    private String createTime; // 反馈时间
    private String content; // 反馈内容
    private String image; // 图片url

    public FeedbackInfo() {
    }

    public String getUserNameText() {
        return "反馈人：" + (userName == null ? "" : userName);
    }

    public String getStatusStr() {
        // Any status other than 1, including unknown values, shows as unprocessed.
        return status == 1 ? "已处理" : "未处理";
    }

    /**
     * 解析不了时原样返回
     */
    public String getDatetimeText() {
        Date date = DateTimeUtils.StringToDate(createTime);
        // When parsing fails the raw createTime is returned, and that may itself be null.
        return date == null ? createTime : DateTimeUtils.getEnLongDateTime(date);
    }

    public String getContentText() {
        return content == null ? "" : content;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeInt(this.status);
        dest.writeString(this.createTime);
        dest.writeString(this.content);
        dest.writeString(this.image);
    }

    protected FeedbackInfo(Parcel in) {
        this.userName = in.readString();
        this.status = in.readInt();
        this.createTime = in.readString();
        this.content = in.readString();
        this.image = in.readString();
    }

    /**
     * Android uses this to rebuild instances and typed arrays from a parcel.
     */
    public static final Creator<FeedbackInfo> CREATOR = new Creator<FeedbackInfo>() {
        @Override
        public FeedbackInfo createFromParcel(Parcel source) {
            return new FeedbackInfo(source);
        }

        @Override
        public FeedbackInfo[] newArray(int size) {
            return new FeedbackInfo[size];
        }
    };
}
