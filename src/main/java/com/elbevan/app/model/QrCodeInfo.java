/*
 * Bundles a QR code's type, owner name and encoded text. It is built through setters and made
 * Parcelable so it can be handed between Android components.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 二维码页的数据
 */
public class QrCodeInfo implements Parcelable {
    private int type; // 二维码类型
    private String name; // 所属名称
    private String text; // 二维码内容

    public QrCodeInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // type is written first as an int, then name and text, and the protected constructor reads
        // them back in this same order.
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.text);
    }

    protected QrCodeInfo(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.text = in.readString();
    }

    /**
     * Required by Parcelable to rebuild single instances and typed arrays.
     */
    public static final Creator<QrCodeInfo> CREATOR = new Creator<QrCodeInfo>() {
        @Override
        public QrCodeInfo createFromParcel(Parcel source) {
            return new QrCodeInfo(source);
        }

        @Override
        public QrCodeInfo[] newArray(int size) {
            return new QrCodeInfo[size];
        }
    };
}
