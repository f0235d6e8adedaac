/*
 * Holds one sport record and turns its fields into list display strings, choosing each string by
 * the integer type code: 0 to 3 are courses, and 4 and up are appointment sports. getDatetimeText
 * sends each type to a date helper, to getSportTypeText or to getHoursText. getNameText and
 * getStoreName switch between course and appointment wording at type >= 4. The date helpers parse
 * startDate and endDate on every call, so those fields must hold text that
 * DateTimeUtils.StringToDate accepts before the time getters are used.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.DateTimeUtils;

import java.util.Date;

/**
  * 运动数据Model类
  */
public class SportDataInfo {
    //时长
    private int hours;
    //名字
    private String name;
    //商店名称
    private String shopName;
    //上课开始时间
    private String startDate;
    //上课结束时间
    private String endDate;
    //上课时间
    private String courseTimeInterval;
    //里程数（公里）
    private String km;
    //运动数据类型
    private int type;

    /**
     * The no-arg constructor leaves type at 0, so a record whose type was never set formats as a
     * group course.
     */
    public SportDataInfo() {
    }

    /**
     * 获取列表中时间显示框的文字描述
     * @return
     */
    public String getDatetimeText() {
        // Types 0 and 2 show one session's date and interval, and 1 and 3 show a start-end date
        // range. Types 4 to 6 show the sport kind instead of a time. Any other code, including
        // negatives and values above 6, falls back to the hours text: for example, type 9 with
        // hours 2 gives 上课时间：2小时.
        switch (type) {
            case 0:
                return "上课时间：" + getCourseAndTrainerDatetime();
            case 1:
                return "上课时间：" + getTrainingAndCollegeDate();
            case 2:
                return "上课时间：" + getCourseAndTrainerDatetime();
            case 3:
                return "上课时间：" + getTrainingAndCollegeDate();
            case 4:
                return getSportTypeText();
            case 5:
                return getSportTypeText();
            case 6:
                return getSportTypeText();
            default:
                return getHoursText();
        }
    }

    /**
     * Only 4 and 5 have their own names, so every other code, not just 6, yields 骑行.
     */
    public String getSportTypeText() {
        StringBuffer result = new StringBuffer();
        result.append("运动类型：");
        switch (type) {
            case 4:
                result.append("跑步");
                break;
            case 5:
                result.append("健步");
                break;
            default:
                result.append("骑行");
        }
        return result.toString();
    }

    /**
     * 类型说明：
     * 团课    0
     * 训练营  1
     * 私教    2
     * 基地训练 3
     * 约运动：
     * 跑步 4
     * 健步 5
     * 骑行 6
     * @return
     */
    public String getTypeText() {
        // Only the course codes 0 to 3 get a label; appointment codes and unknown values return an
        // empty string.
        switch (type) {
            case 0:return "团课";
            case 1:return "训练营";
            case 2:return "私教";
            case 3:return "基地训练";
            default:
                return "";
        }
    }

    /**
     * 获取列表中标题
     * @return
     */
    public String getNameText() {
        // The ternary binds after the concatenation, so types 4 and up show only shopName, and
        // course types show label · name: for example, type 2 with name 瑜伽 gives 私教 · 瑜伽.
        return type>=4? shopName:getTypeText() +" · "+name;
    }

    /**
     * 获取训练营和基地训练的时间显示区域
     * @return
     */
    public String getTrainingAndCollegeDate() {
        Date startTime = DateTimeUtils.StringToDate(startDate);
        Date endTime = DateTimeUtils.StringToDate(endDate);
        Date nowTime = new Date();
        // The year differences are taken as absolute values, so the year is dropped only when both
        // ends are 0 years from now in either direction. If either end differs, both ends carry
        // the full date, which keeps the two halves of the range in the same format.
        int startYear = Math.abs(DateTimeUtils.getNumberOfYear(nowTime,startTime));
        int endYear = Math.abs(DateTimeUtils.getNumberOfYear(nowTime,endTime));
        if(startYear==0 && endYear==0){
            return DateTimeUtils.getCnNotYearDate(startTime)+"-"+DateTimeUtils.getCnNotYearDate(endTime);
        } else {
            return DateTimeUtils.getCnDate(startTime)+"-"+DateTimeUtils.getCnDate(endTime);
        }

    }

    /**
     * 获取团课和私教的上课日期和时间显示区域
     * @return
     */
    public String getCourseAndTrainerDatetime() {
        Date endTime = DateTimeUtils.StringToDate(endDate);
        Date nowTime = new Date();
        // Only endDate is read here, not startDate. At an absolute day count of 0 only
        // courseTimeInterval is returned; otherwise the formatted end date goes before it,
        // separated by a space.
        int endDay = Math.abs(DateTimeUtils.getNumberOfDays(endTime,nowTime));
        if(endDay==0){
            return courseTimeInterval;
        }
        return DateTimeUtils.getCnDate(endTime)+" "+courseTimeInterval;
    }

    /**
     * 获取商店名称显示文字
     * @return
     */
    public String getStoreName() {
        // Appointment types (4 and up) show the mileage from km; course types show the shop name.
        return type>=4? "里程数："+km+"公里" :("消费门店："+shopName);
    }

    /**
     * 显示时长描述
     * @return
     */
    public String getHoursText() {
        // getDatetimeText falls back to this text for any type code it does not handle.
        return "上课时间："+hours+"小时";
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCourseTimeInterval() {
        return courseTimeInterval;
    }

    public void setCourseTimeInterval(String courseTimeInterval) {
        this.courseTimeInterval = courseTimeInterval;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
