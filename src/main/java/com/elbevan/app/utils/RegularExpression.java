/*
 * Holds regex checks behind a lazily created shared instance; isLetterAndNum accepts only ASCII
 * letters and digits.
 */
package com.elbevan.app.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则判断
 */
public class RegularExpression {

    private static final Pattern LETTER_AND_NUM = Pattern.compile("^[A-Za-z0-9]+$");

    private static RegularExpression sInstance;

    private RegularExpression() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RegularExpression getInstance() {
        if (sInstance == null) {
            sInstance = new RegularExpression();
        }
        return sInstance;
    }

    /**
     * 是否只由字母和数字组成
     */
    public boolean isLetterAndNum(String str) {
        // "ab12" passes; "ab 12", "" and null fail.
        return !TextUtils.isEmpty(str) && LETTER_AND_NUM.matcher(str).matches();
    }
}
