/*
 * Describes one personal trainer at a store. The only formatted value is the hourly price, made by
 * appending /小时 to the text StringUtils.getRmbText builds from unitPrice.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.StringUtils;

/**
 * 门店的私教
 */
public class PersonalTrainerInfo {
    private String trainerUserId; // 教练的用户id
    private String nickname; // 昵称
    private String avatar; // 头像url
    private String description; // 简介
    private float unitPrice; // 私教每小时价格

    public String getPersonalTrainerPrice() {
        return StringUtils.getRmbText(unitPrice) + "/小时";
    }

    public String getTrainerUserId() {
        return trainerUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDescription() {
        return description;
    }
}
