/*
 * Holds one event registrant's details, filled through the no-argument constructor and setters,
 * and turns the stored gender code into display text.
 */
package com.elbevan.app.model;

/**
 * 赛事报名人信息
 */
public class EventUserInfo {
    private String name; // 姓名
    private String mobile; // 手机号
    private String gender; // 性别：1男 0女
    private String identification; // 身份证号
    private String avatar; // 照片url

    public EventUserInfo() {
    }

    /**
     * The code is compared exactly, so "1" gives 男 and "0" gives 女, while null, " 1" or any other
     * value gives an empty string rather than a default.
     */
    public String getGenderText() {
        if ("1".equals(gender)) {
            return "男";
        } else if ("0".equals(gender)) {
            return "女";
        }
        return "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
