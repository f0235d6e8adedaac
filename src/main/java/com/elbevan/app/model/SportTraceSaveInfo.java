/*
 * Holder for one recorded sport trace to submit: type, start and end times, distance, energy and
 * step count, each stored as a string. It is filled through the no-argument constructor and
 * setters, so no unit or number conversion happens in this class.
 */
package com.elbevan.app.model;

/**
 * 提交的一次运动轨迹记录
 */
public class SportTraceSaveInfo {
    private String type; // 运动类型
    private String startTime; // 开始时间
    private String endTime; // 结束时间
    private String km; // 公里数
    private String energy; // 消耗热量
    private String step; // 步数

    public SportTraceSaveInfo() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getEnergy() {
        return energy;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public String getStep() {
        return step;
    }
}
