/*
 * Holds one store's details and moves them between Android components as a Parcelable. Besides
 * plain getters and setters, it derives display values from its fields: an opening-hours label
 * from courseTimeInterval, a name cut to a set length, and the straight-line distance from a
 * caller's position to the store's lng/lat, computed with AMapUtils. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, because a Parcel carries no
 * field names.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elbevan.app.utils.RegularExpression;
import com.elbevan.app.utils.StringUtils;

import java.util.List;

public class StoreInfo implements Parcelable {
    private String id;//门店id	String
    private String icon;//门店图标url	String
    private String name;//门店名字	String
    private String address;//门店地址	String
    private String image;//门店图片url	String
    private String ownerUserId;//门店管理员id	String
    private String themeId;//门店主题id	String
    private double lng;//经度	double
    private double lat;//纬度	double
    private String regionId;//地区域id	String
    private String regionName;//地区域名称	String
    private String description;//描述	String
    private String shopDevice;//门店设施
    private String courseTimeInterval;//课程时间区间
    private List<String> banners;//门店banner数组
    private String credentials;
    private String demeanour;


    /**
     * Puts the business-hours label in front of courseTimeInterval. If that field is null, Java
     * string concatenation gives the label followed by "null".
     */
    public String getDatetimeText() {
        return "营业时间：" + this.courseTimeInterval;
    }

    /**
     * Takes the caller's longitude first and latitude second, which is the reverse of LatLng's
     * constructor order. Returns the distance as display text, or an empty string.
     */
    public String getDistance(double lng, double lat) {
        // A coordinate of exactly 0.0 on either side counts as "no location", so the method
        // returns "" instead of measuring to the zero point.
        if (lng != 0.0d && lat != 0.0d && this.lng != 0.0d && this.lat != 0.0d) {
            LatLng self = new LatLng(lat, lng);
            LatLng other = new LatLng(this.lat, this.lng);
            float distance = Math.abs(AMapUtils.calculateLineDistance(self, other));  //计算与门店的距离
            // Below 1000 metres the float is truncated to whole metres, so 850.7 becomes "850m".
            if (distance < 1000) {
                return (int) distance + "m";//精确到1米
            }
            // From 1000 metres up the value is converted to kilometres, so 2345.0 becomes 2.345
            // before StringUtils.getNumberString formats it and "km" is appended.
            return StringUtils.getNumberString(distance / 1000) + "km";//以千米为单位
        }
        return "";
    }

    /**
     * Uses the same guard and measurement as getDistance but returns raw metres as a float, so
     * callers can compare stores numerically. A result of 0.0f also stands for any missing
     * coordinate.
     */
    public float getAreaDistance(double lng, double lat) {
        if (lng != 0.0d && lat != 0.0d && this.lng != 0.0d && this.lat != 0.0d) {
            LatLng self = new LatLng(lat, lng);
            LatLng other = new LatLng(this.lat, this.lng);
            float distance = Math.abs(AMapUtils.calculateLineDistance(self, other));  //计算与门店的距离
            return distance;
        }
        return 0.0f;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShopDevice() {
        return shopDevice;
    }

    public void setShopDevice(String shopDevice) {
        this.shopDevice = shopDevice;
    }

    public String getCourseTimeInterval() {
        return courseTimeInterval;
    }

    public void setCourseTimeInterval(String courseTimeInterval) {
        this.courseTimeInterval = courseTimeInterval;
    }

    public List<String> getBanners() {
        return banners;
    }

    public void setBanners(List<String> banners) {
        this.banners = banners;
    }

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getDemeanour() {
        return demeanour;
    }

    public void setDemeanour(String demeanour) {
        this.demeanour = demeanour;
    }

    /**
     * Shortens the name for display. A null or empty name gives "". A name that
     * RegularExpression's isLetterAndNum accepts keeps up to 20 characters, any other name keeps
     * up to 10, and a cut name gets "..." appended. For example, a 25-character accepted name
     * returns its first 20 characters plus "...", and a 12-character name that fails the check
     * returns 10 characters plus "...".
     */
    public String getLimitName() {
        String name = this.name;
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (RegularExpression.getInstance().isLetterAndNum(name)) {
            name = name.length() > 20 ? name.substring(0, 20) + "..." : name;
        } else {
            name = name.length() > 10 ? name.substring(0, 10) + "..." : name;
        }
        return name;
    }

    public StoreInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format: lng and lat go as doubles among the strings, and
     * banners goes as a string list. The Parcel constructor reads in exactly this order, so a new
     * field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.image);
        dest.writeString(this.ownerUserId);
        dest.writeString(this.themeId);
        dest.writeDouble(this.lng);
        dest.writeDouble(this.lat);
        dest.writeString(this.regionId);
        dest.writeString(this.regionName);
        dest.writeString(this.description);
        dest.writeString(this.shopDevice);
        dest.writeString(this.courseTimeInterval);
        dest.writeStringList(this.banners);
        dest.writeString(this.credentials);
        dest.writeString(this.demeanour);
    }

    protected StoreInfo(Parcel in) {
        this.id = in.readString();
        this.icon = in.readString();
        this.name = in.readString();
        this.address = in.readString();
        this.image = in.readString();
        this.ownerUserId = in.readString();
        this.themeId = in.readString();
        this.lng = in.readDouble();
        this.lat = in.readDouble();
        this.regionId = in.readString();
        this.regionName = in.readString();
        this.description = in.readString();
        this.shopDevice = in.readString();
        this.courseTimeInterval = in.readString();
        // createStringArrayList is the read that pairs with writeStringList above.
        this.banners = in.createStringArrayList();
        this.credentials = in.readString();
        this.demeanour = in.readString();
    }

    /**
     * The Android framework uses this to rebuild StoreInfo objects and arrays from a Parcel.
     */
    public static final Creator<StoreInfo> CREATOR = new Creator<StoreInfo>() {
        @Override
        public StoreInfo createFromParcel(Parcel source) {
            return new StoreInfo(source);
        }

        @Override
        public StoreInfo[] newArray(int size) {
            return new StoreInfo[size];
        }
    };

}
