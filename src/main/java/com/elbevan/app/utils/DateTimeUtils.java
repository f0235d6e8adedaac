/*
 * Parses server date-time texts into Date and formats Dates into the texts the app displays, along
 * with calendar arithmetic for day, week, month and year periods. Parsing runs through
 * StringToDate, which tries PARSE_PATTERNS in turn; the friendly formatters build on it and return
 * their input unchanged when it fails. getFirstDay and getLastDay share startOfDay and give the
 * bounds of a period, which getDateText then labels. Calendar work uses the default time zone, and
 * text uses Locale.CHINA.
 */
package com.elbevan.app.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and the date texts shown in the app. "En" texts use digits and dashes
 * ("yyyy-MM-dd HH:mm:ss"), "Cn" texts use 年/月/日.
 */
public class DateTimeUtils {

    /**
     * Used both for parsing and by getEnLongDateTime, so parsed and formatted long texts share one
     * layout.
     */
    private static final String PATTERN_EN_LONG_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_EN_DATE = "yyyy-MM-dd";
    private static final String PATTERN_EN_NOT_YEAR_DATE = "MM-dd";
    private static final String PATTERN_EN_SHORT_TIME = "HH:mm";
    private static final String PATTERN_CN_DATE = "yyyy年MM月dd日";
    private static final String PATTERN_CN_NOT_YEAR_DATE = "MM月dd日";

    /**
     * Tried longest first; text after the matched part (such as a trailing ".0") is ignored.
     */
    private static final String[] PARSE_PATTERNS = {PATTERN_EN_LONG_DATE_TIME, "yyyy-MM-dd HH:mm", PATTERN_EN_DATE};

    /**
     * A fixed 24-hour day, applied only with rounding, because a day at a daylight-saving change
     * lasts 23 or 25 hours.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 字符串转时间，可带或不带时分秒。无法解析时返回null
     */
    public static Date StringToDate(String str) {
        // Null or "" gives null, as does text that matches no pattern.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Order matters because parsing stops after the matched part: if the date-only pattern
        // came first, a text with a time of day would match it and lose that time.
        for (String pattern : PARSE_PATTERNS) {
            // Trimmed first, because parsing starts at position 0 and leading spaces would make
            // every pattern fail.
            Date date = parse(str.trim(), pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * 字符串转日期，只取年月日（当天0点）
     */
    public static Date StringToDateIgnoreTime(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Only the date pattern is tried, so text with a time of day parses to midnight of its
        // date, the same as date-only text.
        return parse(str.trim(), PATTERN_EN_DATE);
    }

    private static Date parse(String str, String pattern) {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Strict mode rejects out-of-range fields, so month 13 or day 32 gives null instead of
        // rolling into the next month or year.
        format.setLenient(false);
        // The ParsePosition form returns null on failure instead of throwing ParseException.
        return format.parse(str, new java.text.ParsePosition(0));
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 把 "yyyy-MM-dd HH:mm(:ss)" 的时间转成指定格式。无法解析时原样返回
     */
    public static String longDateTimeToFormatDate(String longDateTime, String pattern) {
        if (TextUtils.isEmpty(longDateTime)) {
            return "";
        }
        Date date = StringToDate(longDateTime);
        // Unparseable text comes back unchanged, so callers can show whatever they were given.
        return date == null ? longDateTime : formatDate(date, pattern);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getEnLongDateTime() {
        return getEnLongDateTime(new Date());
    }

    public static String getEnLongDateTime(Date date) {
        return formatDate(date, PATTERN_EN_LONG_DATE_TIME);
    }

    /** yyyy-MM-dd */
    public static String getEnDate() {
        return getEnDate(new Date());
    }

    public static String getEnDate(Date date) {
        return formatDate(date, PATTERN_EN_DATE);
    }

    /** MM-dd */
    public static String getEnNotYearDate(Date date) {
        return formatDate(date, PATTERN_EN_NOT_YEAR_DATE);
    }

    /** HH:mm */
    public static String getEnShortTime(Date date) {
        return formatDate(date, PATTERN_EN_SHORT_TIME);
    }

    /** yyyy年MM月dd日 */
    public static String getCnDate() {
        return getCnDate(new Date());
    }

    public static String getCnDate(Date date) {
        return formatDate(date, PATTERN_CN_DATE);
    }

    /** MM月dd日 */
    public static String getCnNotYearDate(Date date) {
        return formatDate(date, PATTERN_CN_NOT_YEAR_DATE);
    }

    /** yyyy年MM月dd日 HH:mm */
    public static String getCnDateEnShortTime(Date date) {
        return formatDate(date, PATTERN_CN_DATE + " " + PATTERN_EN_SHORT_TIME);
    }

    /** MM月dd日 HH:mm */
    public static String getCnNotYearDateEnShortTime(long timeMillis) {
        return formatDate(new Date(timeMillis), PATTERN_CN_NOT_YEAR_DATE + " " + PATTERN_EN_SHORT_TIME);
    }

    /**
     * 当天的时间只显示时分(HH:mm)。无法解析时原样返回
     */
    public static String getFriendlyHourAndMinute(String datetime) {
        Date date = StringToDate(datetime);
        // Gives HH:mm for any parseable text whatever its day; unparseable text, null included, is
        // returned as given.
        return date == null ? datetime : getEnShortTime(date);
    }

    /**
     * 今天显示 HH:mm，今年显示 MM-dd，更早显示 yyyy-MM-dd。无法解析时原样返回
     */
    public static String getFriendlyMonth(String datetime) {
        Date date = StringToDate(datetime);
        if (date == null) {
            return datetime;
        }
        Date now = new Date();
        // Compares calendar days, not elapsed time: with now at 08:00, a time of 23:50 the evening
        // before gives -1, so it falls through to the same-year check and shows MM-dd.
        if (getNumberOfDays(now, date) == 0) {
            return getEnShortTime(date);
        } else if (getNumberOfYear(now, date) == 0) {
            return getEnNotYearDate(date);
        }
        return getEnDate(date);
    }

    /**
     * 两个时间相差的自然天数（end的日期减start的日期），时分秒不计
     */
    public static int getNumberOfDays(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        // Both ends are moved to midnight so only the date counts: 23:59 and 00:01 on the next day
        // give 1.
        long startDay = startOfDay(start).getTimeInMillis();
        // On a 23-hour day the quotient is 23/24 ≈ 0.96, which rounds to 1.
        long endDay = startOfDay(end).getTimeInMillis();
        // Rounding absorbs the hour that a daylight-saving change adds or removes.
        return (int) Math.round((endDay - startDay) / (double) DAY_MILLIS);
    }

    /**
     * 两个时间相差的自然年数（end的年份减start的年份）
     */
    public static int getNumberOfYear(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        Calendar s = Calendar.getInstance();
        s.setTime(start);
        Calendar e = Calendar.getInstance();
        e.setTime(end);
        // Only the year field counts, so 31 December and the following 1 January give 1.
        return e.get(Calendar.YEAR) - s.get(Calendar.YEAR);
    }

    /**
     * 所在日/周/月/年的第一天0点。field 为 Calendar.DAY_OF_MONTH(DATE)、WEEK_OF_MONTH、MONTH 或 YEAR，
     * 周从星期一开始
     */
    public static Date getFirstDay(Date date, int field) {
        // Starts from midnight of the given day, so each case, and the default for DAY_OF_MONTH or
        // any other field, returns 00:00:00.000.
        Calendar calendar = startOfDay(date);
        switch (field) {
            case Calendar.WEEK_OF_MONTH:
            case Calendar.WEEK_OF_YEAR:
                // Monday is 0 days back, Sunday 6.
                int back = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday): Sunday gives (1+5)%7=6, Monday
                // 0 and Saturday 5. The subtraction may cross into the previous month or year.
                calendar.add(Calendar.DAY_OF_MONTH, -back);
                break;
            case Calendar.MONTH:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case Calendar.YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                break;
        }
        return calendar.getTime();
    }

    /**
     * 所在日/周/月/年的最后一天 23:59:59
     */
    public static Date getLastDay(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        // Builds on getFirstDay, so a week ends six days after its Monday, on a Sunday.
        calendar.setTime(getFirstDay(date, field));
        switch (field) {
            case Calendar.WEEK_OF_MONTH:
            case Calendar.WEEK_OF_YEAR:
                calendar.add(Calendar.DAY_OF_MONTH, 6);
                break;
            case Calendar.MONTH:
                // getActualMaximum reads the length of that month: 29 for February in a leap year,
                // 30 for April.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case Calendar.YEAR:
                calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
                break;
            default:
                break;
        }
        // Ends at the last millisecond of the day, so the range from getFirstDay to here covers
        // every instant of the period.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * 时间段的显示文字：日 "yyyy年MM月dd日"，周 "MM月dd日-MM月dd日"（跨年时带年份），月 "yyyy年MM月"，年 "yyyy年"
     */
    public static String getDateText(Date start, Date end, int field) {
        switch (field) {
            case Calendar.WEEK_OF_MONTH:
            case Calendar.WEEK_OF_YEAR:
                // The year is dropped only when both ends fall in the same year, so a week across
                // New Year shows both years.
                if (getNumberOfYear(start, end) == 0) {
                    return getCnNotYearDate(start) + "-" + getCnNotYearDate(end);
                }
                return getCnDate(start) + "-" + getCnDate(end);
            case Calendar.MONTH:
                // Month and year labels use only start; end is ignored.
                return formatDate(start, "yyyy年MM月");
            case Calendar.YEAR:
                return formatDate(start, "yyyy年");
            default:
                return getCnDate(start);
        }
    }

    /**
     * Clears the time fields in the default time zone and returns a new Calendar each time, so
     * callers may change it freely.
     */
    private static Calendar startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
