/*
 * Provides the three fixed community feed tabs, hot, following and same city, as named objects.
 * The constructor is private, so createList is the only way to obtain them, and each call builds a
 * new list in that order.
 */
package com.elbevan.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区类型
 */
public class CommunityTypeInfo {

    /** 热门 */
    public static final String TYPE_HOT = "热门";
    /** 关注 */
    public static final String TYPE_ATTENTION = "关注";
    /** 同城 */
    public static final String TYPE_SAME_CITY = "同城";

    /**
     * Private, so instances come only from createList.
     */
    private CommunityTypeInfo() {

    }

    /**
     * Each call returns a new ArrayList ordered hot, attention, same city.
     */
    public static List<CommunityTypeInfo> createList() {
        CommunityTypeInfo hot = new CommunityTypeInfo();
        hot.setName(TYPE_HOT);

        CommunityTypeInfo attention = new CommunityTypeInfo();
        attention.setName(TYPE_ATTENTION);

        CommunityTypeInfo sameCity = new CommunityTypeInfo();
        sameCity.setName(TYPE_SAME_CITY);

        List<CommunityTypeInfo> typeList = new ArrayList<>();
        typeList.add(hot);
        typeList.add(attention);
        typeList.add(sameCity);

        return typeList;
    }

    /** 名称 */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
