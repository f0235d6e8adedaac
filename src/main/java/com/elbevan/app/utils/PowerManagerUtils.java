/*
 * Asks the system to exempt the app from battery optimisation when it is not already exempt, by
 * opening the system request page for this package.
 */
package com.elbevan.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 电池优化白名单
 */
public class PowerManagerUtils {

    /** 申请忽略电池优化的请求码，结果在 Activity.onActivityResult 中返回 */
    private static final int REQUEST_CODE_IGNORE_BATTERY = 12020;

    /**
     * 应用未被忽略电池优化时，打开系统的申请页面。返回是否已被忽略
     */
    @SuppressLint("BatteryLife")
    public static boolean isIgnoreBatteryOption(Activity activity) {
        // Before Android 6.0 there is no battery optimisation, and without an activity nothing can
        // be opened, so both cases count as ignored.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null || powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Some systems have no screen for this intent; then nothing opens, but false is still
        // returned.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CODE_IGNORE_BATTERY);
        }
        return false;
    }
}
