/*
 * Holds a region's id and name, plus a local selection flag that list screens can toggle.
 */
package com.elbevan.app.model;

/**
 * 城市/省份
 */
public class CityInfo {
    private String id; // 地区id
    private String name; // 地区名称
    /**
     * Not part of the server data; it stays false until setChoose is called.
     */
    private boolean choose; // 是否选中(本地)

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean getChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
