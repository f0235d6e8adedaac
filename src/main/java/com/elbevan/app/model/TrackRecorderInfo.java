package com.elbevan.app.model;

import com.litesuits.orm.db.annotation.Table;

/**
 * 轨迹记录的一个定位点，由 LiteOrm 按定位顺序存在本地(没有主键，每次 save 追加一行)
 */
@Table("TrackRecorderInfo")
public class TrackRecorderInfo {
    private long startTime; // 本次运动开始时间(毫秒)
    private long time; // 定位时间(毫秒)
    private int totalTime; // 累计用时(秒)
    private float totalDistance; // 累计距离(米)
    private float totalKcal; // 累计热量
    private double longitude; // 经度
    private double latitude; // 纬度
    private float speed; // 速度
    private float mapSpeed; // 定位返回的速度
    private float bearing; // 方向
    private int gps; // GPS信号强度

    public TrackRecorderInfo() {
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public float getTotalKcal() {
        return totalKcal;
    }

    public void setTotalKcal(float totalKcal) {
        this.totalKcal = totalKcal;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setMapSpeed(float mapSpeed) {
        this.mapSpeed = mapSpeed;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setGps(int gps) {
        this.gps = gps;
    }
}
