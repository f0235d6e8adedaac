/*
 * Parcelable link between an activity and one shop. It holds the link id, shop id and activity id,
 * plus an optional nested StoreInfo. canUse tests whether the link belongs to a given shop, and
 * the parcel code moves all four fields between components.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityStoreList implements Parcelable {

    private String id;
    private String shopId;
    private String activityId;
    private StoreInfo shop;


    /**
     * Compares ids exactly; a null argument gives false, but the call is made on this object's
     * shopId, so that field must already be set.
     */
    public boolean canUse(String shopId){

        return this.shopId.equals(shopId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public StoreInfo getShop() {
        return shop;
    }

    public void setShop(StoreInfo shop) {
        this.shop = shop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.shopId);
        dest.writeString(this.activityId);
        dest.writeParcelable(this.shop, flags);
    }

    public ActivityStoreList() {
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them; StoreInfo's class loader
     * is needed to rebuild the nested parcelable.
     */
    protected ActivityStoreList(Parcel in) {
        this.id = in.readString();
        this.shopId = in.readString();
        this.activityId = in.readString();
        this.shop = in.readParcelable(StoreInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ActivityStoreList> CREATOR = new Parcelable.Creator<ActivityStoreList>() {
        @Override
        public ActivityStoreList createFromParcel(Parcel source) {
            return new ActivityStoreList(source);
        }

        @Override
        public ActivityStoreList[] newArray(int size) {
            return new ActivityStoreList[size];
        }
    };
}
