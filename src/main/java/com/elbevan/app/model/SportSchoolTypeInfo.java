/*
 * Defines the four tab labels of the school section and builds the tab list from them. The private
 * constructor means instances come only from createList.
 */
package com.elbevan.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 学院分类tab
 */
public class SportSchoolTypeInfo {
    public static final String TYPE_COURSE = "课程报名";
    public static final String TYPE_CREDENTIALS = "资质介绍";
    public static final String TYPE_DEMEANOUR = "学院风采";
    public static final String TYPE_AUTH = "证书查询";
    private String name;

    private SportSchoolTypeInfo(){}

    /**
     * Returns a new mutable list on each call, in the fixed order course sign-up, credentials,
     * demeanour and certificate lookup. Reordering the adds changes which tab sits at each list
     * position.
     */
    public static List<SportSchoolTypeInfo> createList() {
        SportSchoolTypeInfo schoolInfo1 = new SportSchoolTypeInfo();
        schoolInfo1.setName(TYPE_COURSE);
        SportSchoolTypeInfo schoolInfo2 = new SportSchoolTypeInfo();
        schoolInfo2.setName(TYPE_CREDENTIALS);
        SportSchoolTypeInfo schoolInfo3 = new SportSchoolTypeInfo();
        schoolInfo3.setName(TYPE_DEMEANOUR);
        SportSchoolTypeInfo schoolInfo4 = new SportSchoolTypeInfo();
        schoolInfo4.setName(TYPE_AUTH);
        List<SportSchoolTypeInfo> list = new ArrayList<>();
        list.add(schoolInfo1);
        list.add(schoolInfo2);
        list.add(schoolInfo3);
        list.add(schoolInfo4);
        return list;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
