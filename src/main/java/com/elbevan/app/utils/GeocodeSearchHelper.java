/*
 * Looks up the first location for an address text through the platform Geocoder with a Chinese
 * locale. It uses the listener API on Android 13 and later and the older blocking call on earlier
 * versions. Both paths block the calling thread, and a failure, an empty answer or a timeout each
 * ends as null.
 */
package com.elbevan.app.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
            // The blocking overload is deprecated from API 33, so the version check picks the
            // listener form there.
            List<Address> list = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? getFromLocationName(geocoder, address) : geocoder.getFromLocationName(address, 1);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (IOException | IllegalArgumentException | InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Android 13 and later answer through a listener; the lookup still waits for it, as the
     * older call does, for at most 5 seconds.
     */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private static List<Address> getFromLocationName(Geocoder geocoder, String address) throws InterruptedException {
        // A holder that the listener can fill, since an inner class cannot assign a local
        // variable; an empty holder means no answer arrived.
        List<List<Address>> found = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        geocoder.getFromLocationName(address, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.add(addresses);
                done.countDown();
            }

            @Override
            public void onError(String errorMessage) {
                // An error releases the wait without adding a result, so the method returns null.
                done.countDown();
            }
        });
        // If no callback arrives within 5 seconds, await returns false and found is still empty,
        // which gives null.
        done.await(5, TimeUnit.SECONDS);
        return found.isEmpty() ? null : found.get(0);
    }
}
