/*
 * Immutable event carrying the chosen city's name and id, both fixed at construction and read
 * through the two getters.
 */
package com.elbevan.app.event;

/**
 * 选择了城市
 */
public class RefreshCityEvent {

    private final String cityName;
    private final String cityID;

    public RefreshCityEvent(String cityName, String cityID) {
        this.cityName = cityName;
        this.cityID = cityID;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCityID() {
        return cityID;
    }
}
