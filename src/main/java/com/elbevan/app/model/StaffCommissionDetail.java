/*
 * Read-only line in a promotion commission breakdown: one order's title, time and amount, the
 * commission earned on it, and the store and employee. Money values are BigDecimal for exact
 * decimals, while the order time stays raw text.
 */
package com.elbevan.app.model;

import java.math.BigDecimal;

/**
 * 推广提成明细
 */
public class StaffCommissionDetail {
    private String orderTitle; // 订单标题
    private String orderTime; // 下单时间
    private BigDecimal orderAmount; // 订单金额
    private BigDecimal commission; // 提成
    private String shopName; // 门店名称
    private String userName; // 员工名字

    public String getOrderTitle() {
        return orderTitle;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public BigDecimal getCommission() {
        return commission;
    }

    public String getShopName() {
        return shopName;
    }

    public String getUserName() {
        return userName;
    }
}
