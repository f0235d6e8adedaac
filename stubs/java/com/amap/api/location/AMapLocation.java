// Stand-in for the AMap location SDK's AMapLocation (no GPS here): a fix with its city and area code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String city;
    String adCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    /**
     * 0 for a fix; anything else means there is none.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getCity() {
        return city;
    }

    /**
     * Area code of the district, e.g. "440604".
     */
    public String getAdCode() {
        return adCode;
    }

    /**
     * 1: good signal, as every fix here comes from a known point.
     */
    public int getGpsAccuracyStatus() {
        return 1;
    }
}
