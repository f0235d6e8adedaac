/*
 * Describes one selectable track type and passes it between components as a Parcelable. It holds
 * an id, a name, a tag, two distances kept as strings and a selection flag. writeToParcel and the
 * Parcel constructor move the six fields in the same order, with the flag as a single byte.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackTypeInfo implements Parcelable {
    private String typeId;
    private String typeName;
    /**
     * distance and totalDistance hold text, so any unit or number format comes from whoever sets
     * them.
     */
    private String distance;
    private String totalDistance;
    /**
     * A new object starts unselected, because Java booleans default to false.
     */
    private boolean isSelected;
    private String typeTag;

    public TrackTypeInfo() {
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }


    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTypeTag() {
        return typeTag;
    }

    public void setTypeTag(String typeTag) {
        this.typeTag = typeTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typeId);
        dest.writeString(this.typeName);
        dest.writeString(this.distance);
        dest.writeString(this.totalDistance);
        // isSelected goes out as 1 or 0, and the constructor treats any non-zero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.typeTag);
    }

    protected TrackTypeInfo(Parcel in) {
        this.typeId = in.readString();
        this.typeName = in.readString();
        this.distance = in.readString();
        this.totalDistance = in.readString();
        this.isSelected = in.readByte() != 0;
        this.typeTag = in.readString();
    }

    /**
     * Lets the framework rebuild TrackTypeInfo objects and arrays from a Parcel through the
     * protected constructor.
     */
    public static final Creator<TrackTypeInfo> CREATOR = new Creator<TrackTypeInfo>() {
        @Override
        public TrackTypeInfo createFromParcel(Parcel source) {
            return new TrackTypeInfo(source);
        }

        @Override
        public TrackTypeInfo[] newArray(int size) {
            return new TrackTypeInfo[size];
        }
    };
}
