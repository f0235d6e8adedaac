package com.elbevan.app.model;

/**
 * 教练课时收入
 */
public class TrainerIncomeInfo {
    private String courseName; // 课程名称
    private String courseDatetime; // 上课时间
    private String storeName; // 门店
    private int signInCount; // 签到人数

    public String getSignInCountText() {
        return "签到" + signInCount + "人";
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseDatetime() {
        return courseDatetime;
    }

    public String getStoreName() {
        return storeName;
    }
}
