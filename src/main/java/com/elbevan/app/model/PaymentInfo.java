/*
 * Carries the id, amount due and balance shared by payable items, and converts the payment page's
 * method index into the server's paymentType code. It is Parcelable so it can be passed between
 * components.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 待支付项目（运动报名、门票等）的公共部分：id、价格、余额
 */
public class PaymentInfo implements Parcelable {
    private String id; // 项目id
    private float price; // 应付金额
    private float balance; // 用户余额

    public PaymentInfo() {
    }

    /**
     * 支付页的支付方式序号(0微信 1支付宝 2余额 3积分)转成服务端的 paymentType，
     * 取值同 SelectPayTypeDialog 的 PAY_TYPE_*：微信"1"、支付宝"2"、余额"4"、积分"5"
     */
    public static String payType(int type) {
        // For example, index 2 (balance) maps to "4". The codes are not consecutive, because "3"
        // is skipped, and any index outside 0 to 3, negatives included, gives an empty string.
        switch (type) {
            case 0:
                return "1";
            case 1:
                return "2";
            case 2:
                return "4";
            case 3:
                return "5";
            default:
                return "";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // price and balance are both floats written in this order. Swapping their reads in the
        // constructor would silently exchange the two values, because both read back as floats.
        dest.writeFloat(this.price);
        dest.writeFloat(this.balance);
    }

    protected PaymentInfo(Parcel in) {
        this.id = in.readString();
        this.price = in.readFloat();
        this.balance = in.readFloat();
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel source) {
            return new PaymentInfo(source);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };
}
