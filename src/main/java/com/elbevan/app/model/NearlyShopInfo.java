/*
 * Holds the store nearest to the user and produces a shortened store name for display.
 */
package com.elbevan.app.model;

import android.text.TextUtils;

import com.elbevan.app.utils.RegularExpression;

/**
 * 离用户最近的门店
 */
public class NearlyShopInfo {
    private String shopId; // 门店id
    private String shopName; // 门店名称
    private String city; // 所在城市

    /**
     * 门店名过长时截断，规则同 StoreInfo.getLimitName
     */
    public String getLimitShopName() {
        String name = this.shopName;
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Names that isLetterAndNum accepts get twice the room. A 25-character name of that kind
        // becomes its first 20 characters plus ..., while a 12-character Chinese name becomes 10
        // characters plus ....
        if (RegularExpression.getInstance().isLetterAndNum(name)) {
            name = name.length() > 20 ? name.substring(0, 20) + "..." : name;
        } else {
            name = name.length() > 10 ? name.substring(0, 10) + "..." : name;
        }
        return name;
    }

    public String getShopId() {
        return shopId;
    }

    public String getCity() {
        return city;
    }
}
