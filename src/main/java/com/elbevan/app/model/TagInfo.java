/*
 * Simple mutable tag with an id and a display name.
 */
package com.elbevan.app.model;

/**
 * 标签
 */
public class TagInfo {
    private String id; // 标签id
    private String name; // 标签名称

    public TagInfo() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
