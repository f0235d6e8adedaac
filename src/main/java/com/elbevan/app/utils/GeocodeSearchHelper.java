package com.elbevan.app.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 地址转经纬度（系统 Geocoder）
 */
public class GeocodeSearchHelper {

    /**
     * 按地址文字查询第一个匹配的位置，查不到或查询失败时返回null
     */
    public static Address getGeoPointBystr(Context context, String address) {
        if (context == null || TextUtils.isEmpty(address)) {
            return null;
        }
        Geocoder geocoder = new Geocoder(context, Locale.CHINA);
        try {
            List<Address> list = geocoder.getFromLocationName(address, 1);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
