/*
 * Rewrites an amount field after each edit into a normal form and moves the cursor to the end.
 */
package com.elbevan.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入框：小数最多两位，"." 开头时补成 "0."，去掉整数部分多余的前导0
 */
public class MoneyTextWatcher implements TextWatcher {

    private final EditText mEditText;

    public MoneyTextWatcher(EditText editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String fixed = text;
        int point = fixed.indexOf('.');
        // Steps run in order: cut decimals to two, add the leading 0, then strip zeros, so ".567"
        // becomes ".56" and then "0.56".
        if (point >= 0 && fixed.length() - point - 1 > 2) {
            fixed = fixed.substring(0, point + 3);
        }
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        // A zero followed by another digit is dropped one at a time: "0012" gives "012", then
        // "12"; "0" and "0.5" stay.
        while (fixed.length() > 1 && fixed.charAt(0) == '0' && fixed.charAt(1) != '.') {
            fixed = fixed.substring(1);
        }
        if (!fixed.equals(text)) {
            // replace() calls this watcher again, which then finds nothing to fix.
            s.replace(0, s.length(), fixed);
            mEditText.setSelection(s.length());
        }
    }
}
