package com.elbevan.app.model;

/**
 * 天气信息
 */
public class WeatherInfo {
    private String temperature; // 温度
    private String airQuality; // 空气质量
    private String weatherIcon; // 天气图标url
    private String backgroundImage; // 背景图url
    private String outdoorActivities; // 户外活动建议
    private String humidity; // 相对湿度
    private String winddirection; // 风向
    private String windpower; // 风力

    public String getTemperature() {
        return temperature;
    }

    public String getAirQuality() {
        return airQuality;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getOutdoorActivities() {
        return outdoorActivities;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getWinddirection() {
        return winddirection;
    }

    public String getWindpower() {
        return windpower;
    }
}
