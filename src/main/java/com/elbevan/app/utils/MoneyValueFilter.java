/*
 * Rejects any keystroke or paste that would leave an amount field outside the money pattern, by
 * testing the text as it would be after the change.
 */
package com.elbevan.app.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入限制：只能输入数字和一个小数点，小数最多两位，整数部分不能以多余的0开头
 */
public class MoneyValueFilter implements InputFilter {

    /**
     * Both parts are optional, so "", "0." and ".5" pass while "01" and "1.234" fail.
     */
    private static final Pattern MONEY = Pattern.compile("^(0|[1-9]\\d*)?(\\.\\d{0,2})?$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Deletions are always allowed.
        if (start == end) {
            return null;
        }
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Returning the replaced part of dest keeps the text unchanged.
        return MONEY.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
    }
}
