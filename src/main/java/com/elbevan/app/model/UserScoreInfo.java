package com.elbevan.app.model;

/**
 * 用户运动信用分
 */
public class UserScoreInfo {
    private String score; // 信用分
    private boolean isDateAble; // 是否可以约运动

    public String getScore() {
        return score;
    }

    public boolean isIsDateAble() {
        return isDateAble;
    }
}
