/*
 * Wraps a claimable trial card and formats its price, remaining count, store and validity period
 * as labelled display strings. The start and end times are cut down to their day part by the
 * private day helper.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.StringUtils;

import java.util.Date;

/**
 * 可领取的体验卡
 */
public class ExperienceCardInfo {
    private String id; // 卡id
    private String title; // 卡名称
    private float originPrice; // 原价
    private int remainCount; // 剩余数量
    private String shopName; // 适用门店
    private String startTime; // 有效期开始
    private String endTime; // 有效期结束
    private boolean disable; // 是否不可领取

    public String getOriginPriceText() {
        return StringUtils.getRmbWithUnit(originPrice);
    }

    public String getRemainCountText() {
        return "剩余" + remainCount + "张";
    }

    public String getStoreText() {
        // A null shop name gives the bare label rather than the text null.
        return "适用门店：" + (shopName == null ? "" : shopName);
    }

    public String getDatetimeText() {
        return "有效期：" + day(startTime) + " 至 " + day(endTime);
    }

    /**
     * 只取时间的日期部分；解析不了时原样返回
     */
    private static String day(String time) {
        // When StringToDate yields null, the raw text is returned instead, with null shown as an
        // empty string.
        Date date = DateTimeUtils.StringToDate(time);
        if (date == null) {
            return time == null ? "" : time;
        }
        return DateTimeUtils.getEnDate(date);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDisable() {
        return disable;
    }
}
