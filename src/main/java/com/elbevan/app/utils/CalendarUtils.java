/*
 * Maps a Date to its Chinese weekday character by reading Calendar.DAY_OF_WEEK in the default time
 * zone and indexing a fixed table.
 */
package com.elbevan.app.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * 星期相关
 */
public class CalendarUtils {

    /** 下标为 Calendar.DAY_OF_WEEK（1 为星期日） */
    private static final String[] DAY_OF_WEEK = {"", "日", "一", "二", "三", "四", "五", "六"};

    /**
     * 日期是星期几：一、二…日。日期为null时返回""
     */
    public static String dayOfWeakWithDate(Date date) {
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 to 7, so the empty slot 0 is never returned for a non-null date;
        // Sunday gives 日.
        return DAY_OF_WEEK[calendar.get(Calendar.DAY_OF_WEEK)];
    }
}
