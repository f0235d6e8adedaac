/*
 * Read-only record of one personal-training sign-in: who signed in, their avatar, and when, with
 * the time kept as raw text.
 */
package com.elbevan.app.model;

/**
 * 私教签到记录
 */
public class SignInRecordInfo {
    private String name; // 学员名字
    private String avatar; // 头像url
    private String time; // 签到时间

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTime() {
        return time;
    }
}
