package com.elbevan.app.model;

/**
 * 教练可教授的私教课程（列表项）
 */
public class TrainerCourseInfo {
    private String id; // 课程id
    private String name; // 课程名称
    private String cover; // 封面url
    private String unitPrice; // 单价

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getUnitPrice() {
        return unitPrice;
    }
}
