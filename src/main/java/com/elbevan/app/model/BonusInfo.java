/*
 * Holds a bonus record's text and creation time, and formats that time depending on whether it
 * falls on the current day.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.DateTimeUtils;

import java.util.Date;

/**
 * 奖励金记录
 */
public class BonusInfo {
    private String content; // 奖励说明
    private String createTime; // 创建时间

    /**
     * 当天只显示时分，其他日期显示日期；解析不了时原样返回
     */
    public String getFriendlyDatetime() {
        Date date = DateTimeUtils.StringToDate(createTime);
        if (date != null) {
            // A nonzero result from getNumberOfDays of either sign shows the date; only zero shows
            // the time of day.
            if (Math.abs(DateTimeUtils.getNumberOfDays(new Date(), date)) > 0) {
                return DateTimeUtils.getEnDate(date);
            } else {
                return DateTimeUtils.getFriendlyHourAndMinute(createTime);
            }
        }
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
