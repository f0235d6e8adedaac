/*
 * Builds the five bottom-navigation tabs from three parallel static arrays of normal icons,
 * selected icons and names. Index i in each array describes the same tab.
 */
package com.elbevan.app.model;

import com.elbevan.app.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBarInfo {

    /**
     * Entries line up by index with SELECTED_RESOURCE_ID and TAB_NAME. create loops over
     * TAB_NAME.length, so these arrays must be at least that long.
     */
    private static final int[] NORMAL_RESOURCE_ID = {R.drawable.ic_sportshall, R.drawable.ic_community,
            R.drawable.ic_dictionary, R.drawable.ic_sports, R.drawable.ic_me};
    /**
     * The third slot uses the same drawable as its normal state, so that tab does not change icon
     * when selected.
     */
    private static final int[] SELECTED_RESOURCE_ID = {R.drawable.ic_sportshall_select, R.drawable.ic_community_select,
            R.drawable.ic_dictionary, R.drawable.ic_sports_select, R.drawable.ic_me_select};
    /**
     * The empty name at index 2 pairs with that unchanged icon for the middle tab.
     */
    private static final String[] TAB_NAME = {"场馆", "社区", "", "运动", "我的"};


    private int normalResourceId;
    private int selectedResourceId;
    private String name;
    /**
     * create never sets this, so every tab starts with false until setCenter is called.
     */
    private boolean isCenter;

    private BottomBarInfo(int normalResourceId, int selectedResourceId, String name) {

        this.normalResourceId = normalResourceId;
        this.selectedResourceId = selectedResourceId;
        this.name = name;

    }

    /**
     * Returns a new list on each call, in array order. For example, element 0 is the first tab,
     * with ic_sportshall, ic_sportshall_select and its name.
     */
    public static List<BottomBarInfo> create() {
        List<BottomBarInfo> bottomBarInfoList = new ArrayList<>();
        for (int i = 0; i < TAB_NAME.length; i++) {
            BottomBarInfo bottomBarInfo = new BottomBarInfo(NORMAL_RESOURCE_ID[i], SELECTED_RESOURCE_ID[i], TAB_NAME[i]);
            bottomBarInfoList.add(bottomBarInfo);
        }
        return bottomBarInfoList;
    }

    public int getNormalResourceId() {
        return normalResourceId;
    }

    public void setNormalResourceId(int normalResourceId) {
        this.normalResourceId = normalResourceId;
    }

    public int getSelectedResourceId() {
        return selectedResourceId;
    }

    public void setSelectedResourceId(int selectedResourceId) {
        this.selectedResourceId = selectedResourceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isCenter() {
        return isCenter;
    }

    public void setCenter(boolean center) {
        isCenter = center;
    }
}
