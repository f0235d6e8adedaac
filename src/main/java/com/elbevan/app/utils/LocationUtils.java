/*
 * Reports whether the system location switch is on by asking LocationManager about its GPS and
 * network providers.
 */
package com.elbevan.app.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务状态
 */
public class LocationUtils {

    /**
     * 系统定位服务（GPS 或网络定位）是否开启
     */
    public static boolean isLocationServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No LocationManager counts as disabled.
        if (manager == null) {
            return false;
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
