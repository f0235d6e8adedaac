/*
 * Read-only wrapper for one text content item fetched by tag.
 */
package com.elbevan.app.model;

/**
 * 按标签获取的文本内容（协议、规则等）
 */
public class ContentDataInfo {
    private String content; // 内容

    public String getContent() {
        return content;
    }
}
