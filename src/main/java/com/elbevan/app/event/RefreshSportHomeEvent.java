/*
 * Immutable event asking the sport home page to refresh, optionally carrying a newly chosen city
 * name and id set at construction.
 */
package com.elbevan.app.event;

/**
 * 刷新运动首页，可带新选的城市（为空时不换城市）
 */
public class RefreshSportHomeEvent {

    private final String cityName;
    private final String cityId;

    public RefreshSportHomeEvent(String cityName, String cityId) {
        this.cityName = cityName;
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityId() {
        return cityId;
    }
}
