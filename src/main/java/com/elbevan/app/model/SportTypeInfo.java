/*
 * Defines the three appointment-sport tab labels and builds the tab list from them. The private
 * constructor leaves createList as the only way to get instances.
 */
package com.elbevan.app.model;

import java.util.ArrayList;
import java.util.List;

/**
  * 约运动 tab
  */
public class SportTypeInfo {
    public static final String TYPE_ORDER_SPORT = "约运动";
    public static final String TYPE_TEAM_SPORT = "运动团";
    public static final String TYPE_My_SPORT = "我的";

    private String name;

    private SportTypeInfo(){}

    /**
     * Returns a new list on each call in the order 约运动, 运动团, 我的, so the appointment tab is at
     * position 0.
     */
    public static List<SportTypeInfo> createList() {
        SportTypeInfo sportTypeInfo1 = new SportTypeInfo();
        sportTypeInfo1.setName(TYPE_ORDER_SPORT);
        SportTypeInfo sportTypeInfo2 = new SportTypeInfo();
        sportTypeInfo2.setName(TYPE_TEAM_SPORT);
        SportTypeInfo sportTypeInfo3 = new SportTypeInfo();
        sportTypeInfo3.setName(TYPE_My_SPORT);
        List<SportTypeInfo> list = new ArrayList<>();
        list.add(sportTypeInfo1);
        list.add(sportTypeInfo2);
        list.add(sportTypeInfo3);
        return list;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
