/*
 * Read-only holder for one coach schedule slot: its id, start and end time strings, and per-person
 * unit price.
 */
package com.elbevan.app.model;

/**
 * 私教排课时间段及单价
 */
public class CoachArrangePriceTimeInfo {
    private String id; // 时间段id
    private String startTime; // 开始时间 yyyy-MM-dd HH:mm:ss
    private String endTime; // 结束时间
    /**
     * Price per person for this slot; a booking total means multiplying it by the number of
     * people.
     */
    private float unitPrice; // 单价(元/人)

    public String getId() {
        return id;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public float getUnitPrice() {
        return unitPrice;
    }
}
