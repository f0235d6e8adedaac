/*
 * Supplies a fixed set of distance options, each pairing a value in metres with a display label.
 */
package com.elbevan.app.model;

import java.util.ArrayList;
import java.util.List;

public class DistanceInfo {

    private static final int[] DISTANCES = new int[]{1000, 3000, 8000, 10000};

    /**
     * Builds a new list on each call, one entry per value in DISTANCES and in that order.
     */
    public static List<DistanceInfo> createList() {
        List<DistanceInfo> infoList = new ArrayList<>();
        for (int distance : DISTANCES) {
            DistanceInfo info = new DistanceInfo();
            info.setDistance(distance);
            // Only 10000 gets the label 同城; the others read 附近 plus the number and 米, so 3000
            // gives 附近3000米.
            info.setText(distance == 10000 ? "同城" : "附近" + distance + "米");
            infoList.add(info);
        }
        return infoList;
    }

    private int distance;
    private String text;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
