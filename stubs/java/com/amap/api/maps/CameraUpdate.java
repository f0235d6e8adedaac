// Stand-in for the AMap 3D map SDK (native renderer, not run here): a camera move made by CameraUpdateFactory.
package com.amap.api.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
