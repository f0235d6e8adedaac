// Stand-in for the AMap 3D map SDK (native renderer, not run here): a marker icon, accepted for a map that is not drawn.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
