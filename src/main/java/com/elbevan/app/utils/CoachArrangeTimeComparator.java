/*
 * Orders coach time slots by start time parsed with DateTimeUtils.StringToDate, and places slots
 * whose time can't be parsed after all others.
 */
package com.elbevan.app.utils;

import com.elbevan.app.model.CoachArrangePriceTimeInfo;

import java.util.Comparator;
import java.util.Date;

/**
 * 教练排课时段按开始时间从早到晚排序，无法解析的时间排在最后
 */
public class CoachArrangeTimeComparator implements Comparator<CoachArrangePriceTimeInfo> {

    @Override
    public int compare(CoachArrangePriceTimeInfo o1, CoachArrangePriceTimeInfo o2) {
        Date d1 = DateTimeUtils.StringToDate(o1.getStartTime());
        Date d2 = DateTimeUtils.StringToDate(o2.getStartTime());
        if (d1 == null || d2 == null) {
            // Only the first is null gives 1, only the second gives -1, and both null gives 0, so
            // unparseable slots gather at the end.
            return d1 == null ? (d2 == null ? 0 : 1) : -1;
        }
        return d1.compareTo(d2);
    }
}
