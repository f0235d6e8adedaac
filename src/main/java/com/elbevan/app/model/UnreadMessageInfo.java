package com.elbevan.app.model;

/**
 * 未读消息数
 */
public class UnreadMessageInfo {
    private int systemUnread; // 系统消息未读数
    private int courseUnread; // 课程提醒未读数

    public int getSystemUnread() {
        return systemUnread;
    }

    public int getCourseUnread() {
        return courseUnread;
    }
}
