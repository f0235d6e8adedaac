/*
 * Cleans a GPS track for drawing. removeNoise first drops lone spike points, then each pass
 * replaces every interior point with a weighted average of itself and its two neighbours. A null
 * list gives an empty result, and lists of two points or fewer skip smoothing.
 */
package com.elbevan.app.utils;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹平滑：先去掉单点漂移，再做 intensity 遍加权滑动平均（首尾点不动）
 */
public class PathSmoothTool {

    /** 单点漂移的判定距离(米) */
    private static final double NOISE_DISTANCE = 50;
    /**
     * Radius in metres, used to turn angle differences into distances.
     */
    private static final double EARTH_RADIUS = 6378137;

    /**
     * Number of smoothing passes; 0 leaves only noise removal.
     */
    private int mIntensity = 3;

    /**
     * 平滑遍数，越大越平滑
     */
    public void setIntensity(int intensity) {
        mIntensity = Math.max(0, intensity);
    }

    public List<LatLng> pathOptimize(List<LatLng> originList) {
        List<LatLng> points = removeNoise(originList);
        // Each pass reads only the previous pass's list, so the order points are visited does not
        // change the result.
        for (int pass = 0; pass < mIntensity && points.size() > 2; pass++) {
            List<LatLng> smoothed = new ArrayList<>(points.size());
            smoothed.add(points.get(0));
            for (int i = 1; i < points.size() - 1; i++) {
                LatLng prev = points.get(i - 1);
                LatLng cur = points.get(i);
                LatLng next = points.get(i + 1);
                // Weights 1-2-1 over 4: latitudes 0, 4, 0 give 2, halving a sharp corner on each
                // pass.
                smoothed.add(new LatLng((prev.latitude + 2 * cur.latitude + next.latitude) / 4,
                        (prev.longitude + 2 * cur.longitude + next.longitude) / 4));
            }
            smoothed.add(points.get(points.size() - 1));
            points = smoothed;
        }
        return points;
    }

    /**
     * A point far from both neighbours while the neighbours are close to each other is a GPS
     * spike and is dropped. A real jump (both sides far apart) is kept.
     */
    private List<LatLng> removeNoise(List<LatLng> originList) {
        List<LatLng> points = new ArrayList<>();
        if (originList == null) {
            return points;
        }
        int size = originList.size();
        for (int i = 0; i < size; i++) {
            LatLng cur = originList.get(i);
            if (i > 0 && i < size - 1) {
                LatLng prev = originList.get(i - 1);
                LatLng next = originList.get(i + 1);
                // Neighbours come from the unfiltered list. With neighbours 10 m apart and the
                // point 80 m from each, the point is dropped; the first and last points are always
                // kept.
                if (distance(prev, cur) > NOISE_DISTANCE && distance(cur, next) > NOISE_DISTANCE
                        && distance(prev, next) < NOISE_DISTANCE) {
                    continue;
                }
            }
            points.add(cur);
        }
        return points;
    }

    /** 两点间距离(米)，短距离用平面近似 */
    private static double distance(LatLng a, LatLng b) {
        // Scales the longitude difference by the cosine of the mean latitude; one degree of
        // latitude gives about 111.3 km.
        double meanLat = Math.toRadians((a.latitude + b.latitude) / 2);
        double dx = Math.toRadians(b.longitude - a.longitude) * Math.cos(meanLat) * EARTH_RADIUS;
        double dy = Math.toRadians(b.latitude - a.latitude) * EARTH_RADIUS;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
