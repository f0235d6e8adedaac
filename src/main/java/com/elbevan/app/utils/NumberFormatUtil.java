/*
 * Trims trailing decimal zeros from numeric text while keeping a minimum number of decimals.
 */
package com.elbevan.app.utils;

import android.text.TextUtils;

/**
 * 数字文字格式化
 */
public class NumberFormatUtil {

    /**
     * 去掉小数末尾多余的0，至少保留 minDecimals 位小数，例如 ("12.50", 0) 得 "12.5"，("3.0", 0) 得 "3"，
     * ("3.0", 2) 得 "3.00"。不是数字的文字原样返回
     */
    public static String zeroFormat(String number, int minDecimals) {
        // Only an optional sign, digits and at most one point pass; "1e5" or "1,000" come back
        // unchanged.
        if (TextUtils.isEmpty(number) || !number.matches("^[-+]?\\d*\\.?\\d*$")) {
            return number;
        }
        int point = number.indexOf('.');
        if (point < 0) {
            if (minDecimals <= 0) {
                return number;
            }
            // A whole number gets a point so padding can add decimals: ("3", 2) becomes "3." and
            // then "3.00".
            number = number + ".";
            point = number.length() - 1;
        }
        StringBuilder builder = new StringBuilder(number);
        // Trailing zeros go first, then pad back up to the minimum.
        while (builder.length() - point - 1 > minDecimals && builder.charAt(builder.length() - 1) == '0') {
            builder.deleteCharAt(builder.length() - 1);
        }
        while (builder.length() - point - 1 < minDecimals) {
            builder.append('0');
        }
        // A point with no digits left after it is removed, as when ("3.0", 0) has been cut to
        // "3.".
        if (builder.length() - 1 == point) {
            builder.deleteCharAt(point);
        }
        return builder.toString();
    }
}
