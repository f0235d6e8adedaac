// Stand-in for the AMap location SDK's AMapLocationListener (no GPS here): gets each fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
