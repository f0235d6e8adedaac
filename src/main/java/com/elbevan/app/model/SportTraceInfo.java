/*
 * Holds a mileage value and last month's mileage as text, behind plain getters and setters.
 */
package com.elbevan.app.model;

/**
   * 运动轨迹Model类
   */
public class SportTraceInfo {
    //里程
    private String km;
    //上月里程
    private String lastMonthKm;

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getLastMonthKm() {
        return lastMonthKm;
    }

    public void setLastMonthKm(String lastMonthKm) {
        this.lastMonthKm = lastMonthKm;
    }
}
