// Stand-in for the AMap location SDK's AMapLocationClient (no GPS here): fixes come from a route file.
package com.amap.api.location;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's position. The route is the file named by the system property
 * {@code amap.route}: one point per line, {@code lat,lng[,city[,adCode]]} (a missing city or code
 * is the previous line's; blank lines and lines starting with # are skipped). Without the property
 * the route is one point in 佛山市 禅城区. While started, the next point is delivered on the main
 * thread at once and then every interval; at the end of the route the device stays put, so each
 * new start delivers the last point once more. An unreadable route gives a fix with an error code.
 */
public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";
    private static final String DEFAULT_POINT = "23.021548,113.121416,佛山市,440604";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private long mInterval = 2000;
    private List<String[]> mRoute;
    private int mNext;
    private AMapLocation mLast;
    private boolean mStarted;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mInterval = option.getInterval();
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void startLocation() {
        if (mStarted) {
            return;
        }
        if (mRoute == null) {
            mRoute = readRoute(System.getProperty("amap.route"));
        }
        if (mNext >= mRoute.size()) {
            mNext = Math.max(mRoute.size() - 1, 0);
        }
        mStarted = true;
        mHandler.post(mTick);
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Fixes here do not depend on the app being in the foreground, so the notification is not needed.
     */
    public void enableBackgroundLocation(int notificationId, Notification notification) {
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mStarted || mNext >= mRoute.size()) {
                return;
            }
            AMapLocation location = toLocation(mRoute.get(mNext++));
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
            if (mStarted && mNext < mRoute.size()) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    };

    private AMapLocation toLocation(String[] point) {
        AMapLocation location = new AMapLocation("gps");
        location.setTime(System.currentTimeMillis());
        if (point == null) {
            location.errorCode = 1;
            return location;
        }
        location.setLatitude(Double.parseDouble(point[0]));
        location.setLongitude(Double.parseDouble(point[1]));
        location.city = point[2];
        location.adCode = point[3];
        if (mLast != null && mLast.getErrorCode() == 0) {
            // Points are one interval apart.
            location.setSpeed(mLast.distanceTo(location) * 1000f / Math.max(mInterval, 1));
            location.setBearing((mLast.bearingTo(location) + 360) % 360);
        }
        mLast = location;
        return location;
    }

    /**
     * Each point as {lat, lng, city, adCode}; a single null point when the file can't be read.
     */
    private static List<String[]> readRoute(String file) {
        List<String> lines = new ArrayList<>();
        if (file == null) {
            lines.add(DEFAULT_POINT);
        } else {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (IOException e) {
                Log.e(TAG, "route file " + file + " can't be read", e);
                List<String[]> none = new ArrayList<>();
                none.add(null);
                return none;
            }
        }
        List<String[]> route = new ArrayList<>();
        String[] previous = DEFAULT_POINT.split(",");
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split(",");
            String[] point = new String[4];
            for (int i = 0; i < 4; i++) {
                point[i] = i < fields.length && !fields[i].trim().isEmpty() ? fields[i].trim() : previous[i];
            }
            route.add(point);
            previous = point;
        }
        return route;
    }
}
