/*
 * Holds one entry of the activity list as parsed from the server, with read-only getters and one
 * rule deciding whether its detail opens as a web page.
 */
package com.elbevan.app.model;

/**
 * 风采活动列表项
 */
public class ActivityListInfo {
    private String id; // 活动id
    private String name; // 活动名称
    private String imgUrl; // 封面图url
    private String place; // 活动地点
    private String startTime; // 开始时间
    private String endTime; // 结束时间
    private int activityType; // 活动类型：0普通 1马拉松(H5) 2VIP
    private int apart; // 距开赛天数

    /**
     * 马拉松活动(类型1)在网页中打开详情
     */
    public boolean isH5Activity() {
        // Only type 1 returns true; types 0 and 2, or any other value, give false.
        return activityType == 1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPlace() {
        return place;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getApart() {
        return apart;
    }
}
