package com.elbevan.app.utils;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public class FastClick {

    /** 两次点击的最小间隔(毫秒) */
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private static long sLastClickTime;

    /**
     * True when this call comes less than MIN_CLICK_DELAY_TIME after the last accepted click. Only
     * accepted clicks move the mark, so a burst of taps lets the first one through.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
