/*
 * Formats a start and an end time string as a compact range for display, using either dashes or
 * Chinese date units. Seconds are dropped, and only the parts that differ are repeated. Both
 * methods reject empty input, and a start later than the end, by returning the fixed error text
 * from errStr.
 */
package com.elbevan.app.utils;

import android.text.TextUtils;

public class SportTimeUtils {

    /**
     * 获取时间段展示
     * @param timeStart
     * @param timeEnd
     * @return
     */
    public static String getTimeStrUseline(String timeStart, String timeEnd){
        if (TextUtils.isEmpty(timeStart)||TextUtils.isEmpty(timeEnd)){
            return errStr();
        }
        // This order check is a plain string comparison. It is only reliable for zero-padded,
        // fixed-width text shaped like yyyy-MM-dd HH:mm:ss.
        if (timeStart.compareTo(timeEnd)>0){
            return  errStr();
        }

        String result = "";
        String[] strStart = timeStart.split(" ");
        String[] strEnd = timeEnd.split(" ");
        String[] yearmonthStart = strStart[0].split("-");
        String[] yearmonthEnd = strEnd[0].split("-");
        // Requires a space between date and time. Without it, index 1 is out of bounds and an
        // exception is thrown.
        String[] hourStart = strStart[1].split(":");
        String[] hourEnd = strEnd[1].split(":");
        // If both dates match, the month and day are printed once followed by both clock times, as
        // MM-dd HH:mm~HH:mm. If only the year matches, both month-day pairs are printed. Otherwise
        // both full dates are printed with their years.
        if (strStart[0].compareTo(strEnd[0])==0){
            result = yearmonthStart[1] + "-" + yearmonthStart[2] + " "+ hourStart[0]+":"+hourStart[1]+"~"+hourEnd[0]+":"+hourEnd[1];
        }else {
            if (yearmonthStart[0].compareTo(yearmonthEnd[0])==0){
                result = yearmonthStart[1] + "-" + yearmonthStart[2] + " "+ hourStart[0]+":"+hourStart[1]+"~"+yearmonthEnd[1] + "-" + yearmonthEnd[2] + " "+ hourEnd[0]+":"+hourEnd[1];
            }else {
                result = yearmonthStart[0] + "-" + yearmonthStart[1] + "-" + yearmonthStart[2] + " "+ hourStart[0]+":"+hourStart[1]+"~"+yearmonthEnd[0] + "-" + yearmonthEnd[1] + "-" + yearmonthEnd[2] + " "+ hourEnd[0]+":"+hourEnd[1];
            }
        }
        return result;
    }

    /**
     * 获取时间段展示
     * @param timeStart
     * @param timeEnd
     * @return
     */
    public static String getTimeStrUseChine(String timeStart, String timeEnd){
        if (TextUtils.isEmpty(timeStart)||TextUtils.isEmpty(timeEnd)){
            return errStr();
        }
        if (timeStart.compareTo(timeEnd)>0){
            return  errStr();
        }

        String result = "";
        String[] strStart = timeStart.split(" ");
        String[] strEnd = timeEnd.split(" ");
        String[] yearmonthStart = strStart[0].split("-");
        String[] yearmonthEnd = strEnd[0].split("-");
        String[] hourStart = strStart[1].split(":");
        String[] hourEnd = strEnd[1].split(":");
        // Uses the same three cases as the dash version, with 年, 月 and 日 in place of the dash
        // separators.
        if (strStart[0].compareTo(strEnd[0])==0){
            result = yearmonthStart[1] + "月" + yearmonthStart[2] + "日 "+ hourStart[0]+":"+hourStart[1]+"~"+hourEnd[0]+":"+hourEnd[1];
        }else {
            if (yearmonthStart[0].compareTo(yearmonthEnd[0])==0){
                result = yearmonthStart[1] + "月" + yearmonthStart[2] + "日 "+ hourStart[0]+":"+hourStart[1]+"~"+yearmonthEnd[1] + "月" + yearmonthEnd[2] + "日 "+ hourEnd[0]+":"+hourEnd[1];
            }else {
                result = yearmonthStart[0] + "年" +yearmonthStart[1] + "月" + yearmonthStart[2] + "日 "+ hourStart[0]+":"+hourStart[1]+"~"+yearmonthEnd[0] +"年" + yearmonthEnd[1] + "月" + yearmonthEnd[2] + "日 "+ hourEnd[0]+":"+hourEnd[1];
            }
        }
        return result;
    }


    public  static String errStr(){
        return  "时间段错误";
    }
}
