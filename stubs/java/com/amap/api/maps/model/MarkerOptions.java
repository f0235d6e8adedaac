// Stand-in for the AMap 3D map SDK (native renderer, not run here): a marker's settings, accepted for a map that is not drawn.
package com.amap.api.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }
}
