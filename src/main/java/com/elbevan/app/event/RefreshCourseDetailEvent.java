package com.elbevan.app.event;

/**
 * 刷新课程详情
 */
public class RefreshCourseDetailEvent {
}
