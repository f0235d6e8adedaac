/*
 * Read-only title and rule text for the recharge description.
 */
package com.elbevan.app.model;

/**
 * 充值说明
 */
public class RechargeInfo {
    private String title; // 标题
    private String content; // 充值规则

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
