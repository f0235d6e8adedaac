/*
 * Formats track-recording values for display: distance, pace, calories, elapsed time and GPS
 * signal text.
 */
package com.elbevan.app.utils;

import java.util.Locale;

/**
 * 运动记录数据的显示文字
 */
public class TrackRecorderUtils {

    /** AMapLocation.getGpsAccuracyStatus() 的取值 */
    private static final int GPS_ACCURACY_GOOD = 1;
    private static final int GPS_ACCURACY_BAD = 0;

    /**
     * 距离：米转公里，两位小数，例如 1234 得 "1.23"
     */
    public static String getDistanceText(float meters) {
        return StringUtils.getNumberString2(meters / 1000f);
    }

    /**
     * 配速：每公里秒数转 分'秒"，例如 300 得 "05'00""
     */
    public static String getSpeedText(float secondsPerKm) {
        // Rounded to whole seconds first: 305.6 gives 306, shown as 05'06".
        int seconds = Math.round(secondsPerKm);
        // Minutes are not capped, so 3600 seconds per km shows as 60'00".
        return String.format(Locale.CHINA, "%02d'%02d\"", seconds / 60, seconds % 60);
    }

    /**
     * 卡路里，一位小数
     */
    public static String getKcalText(float kcal) {
        return StringUtils.getNumberString(kcal);
    }

    /**
     * 用时：秒转 时:分:秒，例如 3725 得 "01:02:05"
     */
    public static String getTimeText(int seconds) {
        // Hours are not capped: 360000 seconds gives "100:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * GPS 信号强弱
     */
    public static String getGpsText(int gpsAccuracyStatus) {
        // Any value other than 1 or 0 is shown as unknown.
        switch (gpsAccuracyStatus) {
            case GPS_ACCURACY_GOOD:
                return "GPS信号强";
            case GPS_ACCURACY_BAD:
                return "GPS信号弱";
            default:
                return "GPS信号未知";
        }
    }
}
