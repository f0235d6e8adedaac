/*
 * Immutable event carrying the month and shop chosen for the commission query; both are set once
 * in the constructor and read through the getters.
 */
package com.elbevan.app.event;

/**
 * 佣金查询的月份或店铺改变
 */
public class CommissionSearchDataChangeEvent {

    private final String month;
    private final String shopId;

    public CommissionSearchDataChangeEvent(String month, String shopId) {
        this.month = month;
        this.shopId = shopId;
    }

    public String getMonth() {
        return month;
    }

    public String getShopId() {
        return shopId;
    }
}
