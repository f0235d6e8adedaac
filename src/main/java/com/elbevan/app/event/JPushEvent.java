package com.elbevan.app.event;

/**
 * 收到极光推送消息
 */
public class JPushEvent {
}
