/*
 * Represents an order and maps its string status code to paid checks and sign-in labels. It is
 * Parcelable, and writeToParcel and the parcel constructor share a fixed field order.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单
 */
public class OrderInfo implements Parcelable {
    private String id; // 订单id
    private String itemTitle; // 订单标题
    private String paymentType; // 支付方式，同 SelectPayTypeDialog 的取值，"6"为VIP卡
    private float unitPrice; // 单价
    private int count; // 数量
    private String status; // 订单状态：0待支付 1已支付 2已签到 3已退课

    public OrderInfo() {
    }

    /**
     * 已支付(含已签到)
     */
    public boolean isPay() {
        // Status 3 (refunded), status 0, null and any unknown code all return false.
        return "1".equals(status) || "2".equals(status);
    }

    public boolean hadSignIn() {
        return "2".equals(status);
    }

    /**
     * 签到状态名称；按天签到(训练营、运动学院)且已签到过时为"已签到"，后面由调用方接天数
     */
    public String getStatusName(boolean signInByDay) {
        // The flag overrides the status, so with signInByDay true the result is 已签到 even for
        // status "0". Otherwise "1" gives 未签到, for example, and a null or unknown status gives an
        // empty string.
        if (signInByDay) {
            return "已签到";
        }
        if ("0".equals(status)) {
            return "待支付";
        } else if ("1".equals(status)) {
            return "未签到";
        } else if ("2".equals(status)) {
            return "已签到";
        } else if ("3".equals(status)) {
            return "已退课";
        }
        return "";
    }

    public String getId() {
        return id;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.itemTitle);
        dest.writeString(this.paymentType);
        // unitPrice is written as a float and count as an int, and status comes last. The
        // constructor must read the same types in the same order.
        dest.writeFloat(this.unitPrice);
        dest.writeInt(this.count);
        dest.writeString(this.status);
    }

    protected OrderInfo(Parcel in) {
        this.id = in.readString();
        this.itemTitle = in.readString();
        this.paymentType = in.readString();
        this.unitPrice = in.readFloat();
        this.count = in.readInt();
        this.status = in.readString();
    }

    /**
     * Lets Android recreate orders, and arrays of them, from a parcel.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
