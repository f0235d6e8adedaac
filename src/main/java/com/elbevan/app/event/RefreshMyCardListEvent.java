package com.elbevan.app.event;

/**
 * 刷新我的卡包
 */
public class RefreshMyCardListEvent {
}
