/*
 * Read-only participant of a sport. The only derived value is the sex icon, which is handed off to
 * SportSexInfo along with the raw sex string.
 */
package com.elbevan.app.model;

/**
 * 运动参与者
 */
public class SportJoinMemberInfo {
    private String id; // 用户id
    private String name; // 名字
    private String age; // 年龄
    private String avatar; // 头像url
    private String sex; // 性别 man/woman
    /**
     * signedTime and signInTime are separate fields with separate getters, and nothing here merges
     * them.
     */
    private String signedTime; // 签到时间
    private String signInTime; // 签到时间

    /**
     * 未知性别返回0(不显示图标)
     */
    public int getSexResourceIdNotDefault() {
        return SportSexInfo.getSexResourceIdNotDefault(sex);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSignedTime() {
        return signedTime;
    }

    public String getSignInTime() {
        return signInTime;
    }
}
