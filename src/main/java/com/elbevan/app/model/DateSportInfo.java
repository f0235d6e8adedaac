/*
 * Holds one sports meetup listing (schedule, place, price, texts, participant filters and the list
 * of repeat days) and moves it between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must handle the nineteen fields in exactly the same order and with the same
 * types, so any field that is added, removed or reordered has to change in both together. A few
 * getters return a processed value instead of the stored field, but writeToParcel always writes
 * the raw fields. The title helpers combine the repeat days, or one given day, with startTime and
 * endTime into display text.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbevan.app.utils.CalendarUtils;
import com.elbevan.app.utils.CityNameUtils;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.NumberFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateSportInfo implements Parcelable {

    private String id;
    private String startDate; //开始日期
    private String startTime; //开始时间
    private String endTime;   //结束时间
    private String sportType; //运动类型
    private String city;
    private String startAddress;//开始地址
    private float price; //约动玩教价格
    private String description; //约动玩教说明
    private String attentionDescription; //注意事项说明
    private String banner; //约动图URL
    private boolean isFilter; //是否过滤条件
    private String filterSex; //过滤性别
    /**
     * The four filter bounds start as empty strings rather than null, so an object built with the
     * no-argument constructor has non-null values here until a setter stores something else.
     */
    private String filterMinAge = ""; //最小年龄
    private String filterMaxAge = ""; //最大年龄
    private String filterMinKm = ""; //最小公里数
    private String filterMaxKm = ""; //最大公里数
    /**
     * Starts as an empty list. getTitle iterates it, so setRepeatDay must not leave it null. Each
     * entry is a date string that DateTimeUtils.StringToDateIgnoreTime parses.
     */
    private List<String> repeatDay = new ArrayList<>(); //约动日期 (重复的日期)
    private String originatorId; //发起人

    public DateSportInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. isFilter comes back from a single
     * byte, where any non-zero value means true. repeatDay is rebuilt as a new list, or as null if
     * a null list was written.
     */
    protected DateSportInfo(Parcel in) {
        this.id = in.readString();
        this.startDate = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.sportType = in.readString();
        this.city = in.readString();
        this.startAddress = in.readString();
        this.price = in.readFloat();
        this.description = in.readString();
        this.attentionDescription = in.readString();
        this.banner = in.readString();
        this.isFilter = in.readByte() != 0;
        this.filterSex = in.readString();
        this.filterMinAge = in.readString();
        this.filterMaxAge = in.readString();
        this.filterMinKm = in.readString();
        this.filterMaxKm = in.readString();
        this.repeatDay = in.createStringArrayList();
        this.originatorId = in.readString();
    }

    public static final Creator<DateSportInfo> CREATOR = new Creator<DateSportInfo>() {

        @Override
        public DateSportInfo createFromParcel(Parcel in) {
            return new DateSportInfo(in);
        }

        @Override
        public DateSportInfo[] newArray(int size) {
            return new DateSportInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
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

    public String getSportType() {
        return sportType;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    /**
     * Returns the stored city passed through CityNameUtils.getCityNameTrim, so what a caller reads
     * can differ from what setCity stored; writeToParcel still sends the raw field.
     */
    public String getCity() {
        return CityNameUtils.getCityNameTrim(city);
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttentionDescription() {
        return attentionDescription;
    }

    public void setAttentionDescription(String attentionDescription) {
        this.attentionDescription = attentionDescription;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setFilter(boolean filter) {
        isFilter = filter;
    }

    public String getFilterSex() {
        return filterSex;
    }

    public void setFilterSex(String filterSex) {
        this.filterSex = filterSex;
    }

    public String getFilterMinAge() {
        return filterMinAge;
    }

    public void setFilterMinAge(String filterMinAge) {
        this.filterMinAge = filterMinAge;
    }

    public String getFilterMaxAge() {
        return filterMaxAge;
    }

    public void setFilterMaxAge(String filterMaxAge) {
        this.filterMaxAge = filterMaxAge;
    }

    /**
     * Returns NumberFormatUtil.zeroFormat applied to the stored string, with 0 as its second
     * argument, rather than the field itself. getFilterMaxKm does the same, and the raw values of
     * both are what gets parceled.
     */
    public String getFilterMinKm() {
        return NumberFormatUtil.zeroFormat(this.filterMinKm, 0);
    }

    public void setFilterMinKm(String filterMinKm) {
        this.filterMinKm = filterMinKm;
    }

    public String getFilterMaxKm() {
        return NumberFormatUtil.zeroFormat(this.filterMaxKm, 0);
    }

    public void setFilterMaxKm(String filterMaxKm) {
        this.filterMaxKm = filterMaxKm;
    }

    public List<String> getRepeatDay() {
        return repeatDay;
    }

    public void setRepeatDay(List<String> repeatDay) {
        this.repeatDay = repeatDay;
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public void setOriginatorId(String originatorId) {
        this.originatorId = originatorId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.startDate);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.sportType);
        dest.writeString(this.city);
        dest.writeString(this.startAddress);
        dest.writeFloat(this.price);
        dest.writeString(this.description);
        dest.writeString(this.attentionDescription);
        dest.writeString(this.banner);
        // The flag travels as byte 1 or 0, which matches the readByte() != 0 test in the Parcel
        // constructor.
        dest.writeByte(this.isFilter ? (byte) 1 : (byte) 0);
        dest.writeString(this.filterSex);
        dest.writeString(this.filterMinAge);
        dest.writeString(this.filterMaxAge);
        dest.writeString(this.filterMinKm);
        dest.writeString(this.filterMaxKm);
        dest.writeStringList(this.repeatDay);
        dest.writeString(this.originatorId);
    }

    /**
     * Builds "周" followed by the weekday of every repeat day joined with "·", then a space and
     * startTime-endTime. If CalendarUtils.dayOfWeakWithDate yields X and Y for the days and the
     * times are 09:00 and 10:00, the result is "周X·Y 09:00-10:00". With an empty list the result
     * is "周 09:00-10:00", and null times appear as the text "null".
     */
    public String getTitle() {
        StringBuffer title = new StringBuffer();
        title.append("周");

        Date d;
        // Counts the appended days only so that the first one is written without a leading
        // separator.
        int c = 0;
        for (String day : this.repeatDay) {
            d = DateTimeUtils.StringToDateIgnoreTime(day);
            String dateS = CalendarUtils.dayOfWeakWithDate(d);
            if (c == 0) {
                title.append(dateS);
            } else {
                title.append("·" + dateS);
            }
            c++;
        }
        return title.toString() + " " + this.startTime + "-" + this.endTime;
    }

    /**
     * Formats one given day with the pattern "MM月dd日" and adds the shared start and end times; the
     * day string is parsed the same way as the repeat days.
     */
    public String getDayStr(String day) {
        Date d = DateTimeUtils.StringToDateIgnoreTime(day);
        String dateS = DateTimeUtils.formatDate(d, "MM月dd日");
        return dateS + " " + startTime + "-" + endTime;
    }

    /**
     * Unlike getDayStr, this leaves out the times. The result is "周", the weekday, then the
     * month-day text from DateTimeUtils.getCnNotYearDate in parentheses, ending with a trailing
     * space.
     */
    public String getJoinDateTitle(String day) {
        StringBuffer title = new StringBuffer();
        title.append("周");
        Date d;
        d = DateTimeUtils.StringToDateIgnoreTime(day);
        String dateS = CalendarUtils.dayOfWeakWithDate(d);
        title.append(dateS);
        title.append(" (");
        title.append(DateTimeUtils.getCnNotYearDate(d));
        title.append(") ");
        return title.toString();
    }
}
