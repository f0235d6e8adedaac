/*
 * Answers two yes/no questions. Whether a package is installed is checked by asking PackageManager
 * for its ApplicationInfo. Whether a service is running is checked by matching a class name
 * against the services ActivityManager reports. Both checks return false rather than fail when
 * system data is missing.
 */
package com.elbevan.app.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 已安装应用和运行中服务的查询
 */
public class AppManager {

    /**
     * 是否安装了包名为 packageName 的应用
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra data, since only the outcome of the lookup matters; a
            // missing package throws NameNotFoundException, which maps to false.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 本应用中类名为 className 的服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // MAX_VALUE asks for every entry; from Android 8.0 the list holds only this app's own
        // services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Matches the full class name from the ComponentName, so a simple name such as
            // "MyService" never matches.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
