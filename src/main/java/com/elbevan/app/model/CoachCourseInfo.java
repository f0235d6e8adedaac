/*
 * Read-only id and name of a course a coach can schedule.
 */
package com.elbevan.app.model;

/**
 * 教练可排的课程
 */
public class CoachCourseInfo {
    private String id; // 课程id
    private String name; // 课程名称

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
