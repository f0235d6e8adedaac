/*
 * One selectable range for age or distance limits, with both bounds kept as strings.
 */
package com.elbevan.app.model;

/**
 * 约运动的年龄/公里数限制选项
 */
public class SportAgeLimitInfo {
    private String minValue; // 最小值
    private String maxValue; // 最大值

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }
}
