/*
 * Read-only monthly summary of one employee's promotion commission. The total is a BigDecimal, so
 * the amount keeps exact decimal digits instead of float rounding.
 */
package com.elbevan.app.model;

import java.math.BigDecimal;

/**
 * 推广提成月汇总
 */
public class StaffCommission {
    private String userName; // 员工名字
    private String shopName; // 门店名称
    private String commissionMonth; // 提成月份
    private BigDecimal totalCommission; // 提成合计

    public String getUserName() {
        return userName;
    }

    public String getShopName() {
        return shopName;
    }

    public String getCommissionMonth() {
        return commissionMonth;
    }

    public BigDecimal getTotalCommission() {
        return totalCommission;
    }
}
