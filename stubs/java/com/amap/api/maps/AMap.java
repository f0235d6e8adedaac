// Stand-in for the AMap 3D map SDK (native renderer, not run here): the map controller of a MapView; calls are accepted, nothing is drawn.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

public final class AMap {
    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public interface OnMapScreenShotListener {
        void onMapScreenShot(Bitmap bitmap);

        void onMapScreenShot(Bitmap bitmap, int status);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void clear() {
    }

    public void addPolyline(PolylineOptions options) {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public void setPointToCenter(int x, int y) {
    }

    /** Hands back what the map view shows now as a bitmap (status 1 = done). */
    public void getMapScreenShot(OnMapScreenShotListener listener) {
        int width = Math.max(mMapView.getWidth(), 1);
        int height = Math.max(mMapView.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mMapView.draw(new Canvas(bitmap));
        listener.onMapScreenShot(bitmap);
        listener.onMapScreenShot(bitmap, 1);
    }
}
