/*
 * Models a purchasable ticket and passes it between components as a Parcelable. Its fields are
 * name, comma-separated tags, pictures, price, a paid flag, a shop id and two contract/commission
 * flags. Display helpers derive a cover image, a price label and a tag list from the raw fields.
 * On a new object every string except shopId starts as "" and pictures starts as an empty list,
 * while fields read from a Parcel take whatever was written.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TicketInfo implements Parcelable {
    private String id = "";
    private String name = "";
    private String tags = "";
    private List<String> pictures = new ArrayList<>();
    private String cover = "";
    private float price;
    private boolean paid;
    private String shopId;
    private boolean needElectricSign = false; // 是否需要电子合同
    private boolean needCommission = false; // 是否强制返佣

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public boolean isNeedElectricSign() {
        return needElectricSign;
    }

    public void setNeedElectricSign(boolean needElectricSign) {
        this.needElectricSign = needElectricSign;
    }

    public boolean isNeedCommission() {
        return needCommission;
    }

    public void setNeedCommission(boolean needCommission) {
        this.needCommission = needCommission;
    }

    /**
     * The first picture, when there is one, takes precedence over the cover field. pictures must
     * not be null here, which holds for a new object because it starts as an empty list.
     */
    public String getCover() {
        if (pictures.size() > 0) {
            return pictures.get(0);
        }
        return cover;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * A paid ticket shows the purchased label. Otherwise the text is the buy label, then the
     * currency entity passed through Html.fromHtml, then the price in float's default string form,
     * so a price of 99 gives text ending in "99.0".
     */
    public String getPriceDesc() {
        if (isPaid()) {
            return "已购买";
        }
        String moneyCode = "&yen";//人民币符号
        return "购买 " + Html.fromHtml(moneyCode) + price;
    }

    public TicketInfo() {
    }

    /**
     * Reads in the exact order writeToParcel writes. Each boolean is stored as one byte, and any
     * non-zero byte means true.
     */
    protected TicketInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.tags = in.readString();
        this.price = in.readFloat();
        this.paid = in.readByte() != 0;
        this.pictures = in.createStringArrayList();
        this.cover = in.readString();
        this.shopId = in.readString();
        this.needElectricSign = in.readByte() != 0;
        this.needCommission = in.readByte() != 0;
    }

    public static final Creator<TicketInfo> CREATOR = new Creator<TicketInfo>() {
        @Override
        public TicketInfo createFromParcel(Parcel source) {
            return new TicketInfo(source);
        }

        @Override
        public TicketInfo[] newArray(int size) {
            return new TicketInfo[size];
        }
    };

    /**
     * Splits tags on commas and drops any piece that is blank after trimming, while kept pieces
     * keep their own spaces. "a, ,b" gives ["a", "b"] and "a, b" gives ["a", " b"]. Empty or null
     * tags give an empty list.
     */
    public List<String> getTagsArray() {
        ArrayList<String> strings = new ArrayList<String>();
        if (TextUtils.isEmpty(tags)) {
            return strings;
        }
        String[] strs = this.tags.split(",");
        strings.clear();
        if (strs != null) {
            for (String s : strs) {
                if (!TextUtils.isEmpty(s.trim())) {
                    strings.add(s);
                }
            }
        }
        return strings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as 1 or 0 bytes and pictures as a string list, matching the reads in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.tags);
        dest.writeFloat(this.price);
        dest.writeByte(this.paid ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.pictures);
        dest.writeString(this.cover);
        dest.writeString(this.shopId);
        dest.writeByte(this.needElectricSign ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needCommission ? (byte) 1 : (byte) 0);
    }
}
