/*
 * Checks login and registration input against fixed patterns; null or empty input fails every
 * check.
 */
package com.elbevan.app.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks for the login and register screens.
 */
public class StringCheck {

    /** 中国大陆手机号：1开头的11位数字，第二位3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 密码：6-11位数字、字母、符号（可见ASCII字符，不含空格） */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,11}$");
    /**
     * Covers the common CJK ideograph range; with find(), one such character anywhere is enough.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isMobileNO(String mobile) {
        // Eleven digits starting with 1 and then 3 to 9: "13000000000" passes, "12000000000"
        // fails.
        return !TextUtils.isEmpty(mobile) && MOBILE.matcher(mobile).matches();
    }

    public static boolean isPassword(String password) {
        return !TextUtils.isEmpty(password) && PASSWORD.matcher(password).matches();
    }

    /**
     * 是否包含中文
     */
    public static boolean haveChinese(String str) {
        return !TextUtils.isEmpty(str) && CHINESE.matcher(str).find();
    }
}
