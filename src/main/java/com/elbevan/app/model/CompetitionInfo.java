/*
 * Read-only holder for a recommended competition's id, title and banner image URL, as received.
 */
package com.elbevan.app.model;

/**
 * 推荐赛事
 */
public class CompetitionInfo {
    private String id; // 赛事id
    private String title; // 赛事标题
    private String banner; // 赛事图片url

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }
}
