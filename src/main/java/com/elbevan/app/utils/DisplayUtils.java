/*
 * Converts dp to pixels and reads screen and status-bar sizes from the display metrics of the
 * resources of APP.getInstance(), looked up afresh on each call.
 */
package com.elbevan.app.utils;

import android.content.res.Resources;

import com.elbevan.app.app.APP;

/**
 * Screen sizes and unit conversion, read from the application's resources.
 */
public class DisplayUtils {

    private static Resources getResources() {
        return APP.getInstance().getResources();
    }

    /**
     * dp 转 px
     */
    public static int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度，取不到时为0
     */
    public static int getStatusBarHeight() {
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform has no such dimen, and that leads to 0 here.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
