/*
 * Wraps an AMap location client. The chained setters gather options, startLocation hands them to
 * the client, and each result the client reports is routed to one OnLocationListener as success or
 * error. A notification can be passed to keep locating in the background; stopLocation ends
 * updates and destroyLocation calls the client's onDestroy.
 */
package com.elbevan.app.utils;

import android.app.Notification;
import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * Locates the device through AMap. Fixes keep coming every interval until stopLocation().
 */
public class LocationHelper {
    private static final int NOTIFICATION_ID = 2001;

    private final AMapLocationClient mClient;
    /**
     * Options reach the client only in startLocation, so setInterval after starting takes effect
     * on the next start.
     */
    private final AMapLocationClientOption mOption = new AMapLocationClientOption();
    private OnLocationListener mListener;

    public LocationHelper(Context context) {
        mClient = new AMapLocationClient(context.getApplicationContext());
        mClient.setLocationListener(location -> {
            // Results arriving while no listener is set are dropped.
            if (mListener == null) {
                return;
            }
            // Error code 0 is the only case treated as a fix; a null location also goes to
            // onError.
            if (location != null && location.getErrorCode() == 0) {
                mListener.onSuccess(location);
            } else {
                mListener.onError();
            }
        });
    }

    public LocationHelper setInterval(long interval) {
        mOption.setInterval(interval);
        return this;
    }

    public LocationHelper setOnLocationListener(OnLocationListener listener) {
        mListener = listener;
        return this;
    }

    public void startLocation() {
        mClient.setLocationOption(mOption);
        mClient.startLocation();
    }

    /**
     * Keeps locating while the app is in the background, showing the notification.
     */
    public void startLocation(Notification notification) {
        mClient.enableBackgroundLocation(NOTIFICATION_ID, notification);
        startLocation();
    }

    public void stopLocation() {
        mClient.stopLocation();
    }

    public void destroyLocation() {
        mClient.onDestroy();
    }

    public interface OnLocationListener {
        void onSuccess(AMapLocation location);

        void onError();
    }
}
