/*
 * Read-only holder for a certified user's id, name, age, sex and avatar URL; age stays a string,
 * so any arithmetic needs parsing first.
 */
package com.elbevan.app.model;

/**
 * 持证用户
 */
public class CertUserInfo {
    private String id; // 用户id
    private String name; // 用户名
    private String age; // 年龄
    private String sex; // 性别 man/woman
    private String avatar; // 头像url

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }
}
