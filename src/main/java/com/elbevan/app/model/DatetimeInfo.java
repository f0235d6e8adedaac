/*
 * Builds lists of calendar points, either seven consecutive days or twelve consecutive months,
 * starting from a parsed date-time string, and turns each point's timestamp into display text.
 * Each item keeps only a millisecond timestamp, its position as id, and a flag that is set only on
 * the first item. Every getter rebuilds a Calendar in the default time zone from that timestamp.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatetimeInfo {

    /**
     * Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the
     * value can index the array directly.
     */
    private static final String[] DAY_OF_THE_WEEK = {"", "日", "一", "二", "三", "四", "五", "六"};
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11.
     */
    private static final String[] MONTH = {"01月", "02月", "03月", "04月", "05月", "06月", "07月", "08月"
            , "09月", "10月", "11月", "12月"};

    /**
     * 日期id
     */
    private String id;
    /**
     * 时间戳
     */
    private long timeStamp;
    /**
     * 是否是今天
     */
    private boolean isToday;

    /**
     * Private, so items are made only by the two factory methods.
     */
    private DatetimeInfo() {
    }

    /**
     * Needs a string that StringToDate parses to a non-null Date, since Calendar.setTime rejects
     * null. Each step adds one month, which keeps the time of day but clamps the day of month.
     * Starting on a month's 31st gives the 28th of a 28-day February, and every later item then
     * stays on the 28th.
     */
    public static List<DatetimeInfo> createMonthList(String currentDatetime) {
        Date d = DateTimeUtils.StringToDate(currentDatetime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);

        List<DatetimeInfo> days = new ArrayList<>();

        for (int i = 0; i < 12; i++) {
            DatetimeInfo info = new DatetimeInfo();
            info.setId(String.valueOf(i));
            info.setTimeStamp(calendar.getTimeInMillis());
            info.setToday(i == 0);
            days.add(info);
            calendar.add(Calendar.MONTH, 1);
        }


        return days;
    }

    public static List<DatetimeInfo> create(String currentDatetime) {
        Date d = DateTimeUtils.StringToDate(currentDatetime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);

        List<DatetimeInfo> days = new ArrayList<>();

        for (int i = 0; i < 7; i++) {
            DatetimeInfo info = new DatetimeInfo();
            info.setId(String.valueOf(i));
            info.setTimeStamp(calendar.getTimeInMillis());
            info.setToday(i == 0);
            days.add(info);
            // Adding to DAY_OF_WEEK moves forward one calendar day, rolling into the next month or
            // year as needed, and keeps the input's time of day.
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }


        return days;
    }

    /**
     * 获得年份和月份
     */
    public String getYearAndMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // The year and the month label are separated by a line break. For example, a
        // Calendar.MONTH of 2 gives the year, a newline, then "03月".
        return year + "\n" + MONTH[month];
    }

    /**
     * 获得月份
     */
    public String getMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        int j = calendar.get(Calendar.MONTH);
        return MONTH[j];
    }

    /**
     * 获得星期几
     */
    public String getDayOfTheWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        int day_of_the_week = calendar.get(Calendar.DAY_OF_WEEK);
        return DAY_OF_THE_WEEK[day_of_the_week];
    }

    public String getEnLongDateTime() {
        return DateTimeUtils.getEnLongDateTime(new Date(timeStamp));
    }

    public String getEnDate() {
        return DateTimeUtils.getEnDate(new Date(timeStamp));
    }

    public String getEnNotYearDate() {
        return DateTimeUtils.getEnNotYearDate(new Date(timeStamp));
    }

    public String getCnNotYearDate() {
        return DateTimeUtils.getCnNotYearDate(new Date(timeStamp));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isToday() {
        return isToday;
    }

    public void setToday(boolean today) {
        isToday = today;
    }
}
