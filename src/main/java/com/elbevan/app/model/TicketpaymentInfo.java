package com.elbevan.app.model;

import android.os.Parcel;

import com.elbevan.app.utils.StringUtils;

/**
 * 门票下单信息
 */
public class TicketpaymentInfo extends PaymentInfo {
    private String name; // 门票名称
    private String address; // 门店地址
    private String date; // 使用日期

    public TicketpaymentInfo() {
    }

    /**
     * 单价，带人民币符号
     */
    public String getPriceUnit() {
        return StringUtils.getRmbWithUnit(getPrice());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.date);
    }

    protected TicketpaymentInfo(Parcel in) {
        super(in);
        this.name = in.readString();
        this.address = in.readString();
        this.date = in.readString();
    }

    public static final Creator<TicketpaymentInfo> CREATOR = new Creator<TicketpaymentInfo>() {
        @Override
        public TicketpaymentInfo createFromParcel(Parcel source) {
            return new TicketpaymentInfo(source);
        }

        @Override
        public TicketpaymentInfo[] newArray(int size) {
            return new TicketpaymentInfo[size];
        }
    };
}
