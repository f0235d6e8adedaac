/*
 * Represents one node in a province, city and district tree, where each node holds its parent id
 * and a list of child nodes.
 */
package com.elbevan.app.model;

import java.util.List;

/**
 * 地区(省/市/区)，children 为下级地区
 */
public class LocationInfo {
    private String id; // 地区id
    private String name; // 地区名称
    private String parentId; // 上级地区id
    /**
     * Null until it is set or deserialized; setChildren replaces the whole list reference.
     */
    private List<LocationInfo> children; // 下级地区

    public LocationInfo() {
    }

    public String getId() {
        return id;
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

    public String getParentId() {
        return parentId;
    }

    public List<LocationInfo> getChildren() {
        return children;
    }

    public void setChildren(List<LocationInfo> children) {
        this.children = children;
    }
}
