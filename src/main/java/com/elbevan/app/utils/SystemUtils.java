/*
 * Reads the app's display name from its ApplicationInfo through the package manager.
 */
package com.elbevan.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 系统信息
 */
public class SystemUtils {

    /**
     * 应用名称，取不到时为null
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        if (info == null) {
            return null;
        }
        CharSequence label = info.loadLabel(context.getPackageManager());
        // The label is converted to a plain String, which drops any styling.
        return label == null ? null : label.toString();
    }
}
