// Stand-in for the AMap 3D map SDK (native renderer, not run here): a line's settings, accepted for a map that is not drawn.
package com.amap.api.maps.model;

public final class PolylineOptions {
    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
