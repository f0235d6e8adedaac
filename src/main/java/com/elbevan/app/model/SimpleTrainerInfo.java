/*
 * Trainer list item whose follow state is stored as a string code. isFollow reads it as a boolean
 * and setFollow updates it.
 */
package com.elbevan.app.model;

/**
 * 教练列表项
 */
public class SimpleTrainerInfo {
    private String id; // 教练的用户id
    private String name; // 名字
    private String nickname; // 昵称
    private String avatar; // 头像url
    private String introduction; // 简介
    private String follow; // "1"已关注 "0"未关注

    public boolean isFollow() {
        // Only exactly "1" counts as followed; null, "0" or any other text returns false.
        return "1".equals(follow);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }
}
