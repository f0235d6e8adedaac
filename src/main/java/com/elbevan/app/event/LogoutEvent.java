package com.elbevan.app.event;

/**
 * 退出登录
 */
public class LogoutEvent {
}
