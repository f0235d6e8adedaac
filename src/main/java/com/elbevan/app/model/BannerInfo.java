/*
 * Holds one banner or start ad; LiteOrm maps it to the BannerInfo table keyed by the server id.
 */
package com.elbevan.app.model;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 广告/轮播图；启动广告由 LiteOrm 存在本地
 */
@Table("BannerInfo")
public class BannerInfo {
    /**
     * BY_MYSELF means the key is not generated, so the id must already be set before saving, and
     * the server's id is used as the key.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String id; // 广告id
    private String picture; // 图片url
    private String jumpValue; // 跳转类型
    private String jumpUrl; // 跳转地址或id
    private boolean startAd; // 本地：是否是下次启动要显示的广告

    public BannerInfo() {
    }

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getJumpValue() {
        return jumpValue;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public boolean isStartAd() {
        return startAd;
    }

    public void setStartAd(boolean startAd) {
        this.startAd = startAd;
    }
}
