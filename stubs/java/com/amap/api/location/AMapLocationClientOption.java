// Stand-in for the AMap location SDK's AMapLocationClientOption (no GPS here): how often fixes come.
package com.amap.api.location;

public class AMapLocationClientOption {
    private long mInterval = 2000;

    public AMapLocationClientOption setInterval(long interval) {
        mInterval = interval;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
