package com.elbevan.app.model;

/**
 * 用户积分
 */
public class UserIntegralInfo {
    private Float integral; // 积分

    public Float getIntegral() {
        return integral;
    }
}
