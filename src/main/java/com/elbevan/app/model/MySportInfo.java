/*
 * Read-only item for one of the user's sports. Every field has a getter and none has a setter, so
 * values come only from deserialization. The sportClass value is what a list uses to pick the row
 * type, and join separates participants from organisers.
 */
package com.elbevan.app.model;

/**
 * 我的运动（约运动或运动团）
 */
public class MySportInfo {
    private String id; // 运动id
    private int sportClass; // 运动类别，作列表的item类型
    private String title; // 标题
    private String banner; // 封面图url
    private String sportType; // 运动类型 RUNNING/WALKING/CYCLING
    private String sportTimeRang; // 运动时间段
    private String startAddress; // 起始地点
    private boolean join; // 是否是参与者(否则是发起人)

    public String getId() {
        return id;
    }

    public int getSportClass() {
        return sportClass;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }

    public String getSportType() {
        return sportType;
    }

    public String getSportTimeRang() {
        return sportTimeRang;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public boolean isJoin() {
        return join;
    }
}
