package com.elbevan.app.event;

/**
 * 刷新运动评分（认证后）
 */
public class RefreshScoreEvent {
}
