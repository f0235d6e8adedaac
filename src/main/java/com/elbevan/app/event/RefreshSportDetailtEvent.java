package com.elbevan.app.event;

/**
 * 刷新约运动/团运动详情
 */
public class RefreshSportDetailtEvent {
}
