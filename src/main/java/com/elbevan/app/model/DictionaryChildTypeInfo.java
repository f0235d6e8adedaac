/*
 * Holds a dictionary child category's id and name, and passes it between Android components as a
 * Parcelable.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 词典分类下的子分类
 */
public class DictionaryChildTypeInfo implements Parcelable {
    private String id; // 子分类id
    private String name; // 子分类名称

    public DictionaryChildTypeInfo() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, then name; the Parcel constructor must read them back in that same order or
        // the two values swap.
        dest.writeString(this.id);
        dest.writeString(this.name);
    }

    protected DictionaryChildTypeInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    /**
     * Lets Android rebuild child categories from a Parcel and create arrays of them.
     */
    public static final Creator<DictionaryChildTypeInfo> CREATOR = new Creator<DictionaryChildTypeInfo>() {
        @Override
        public DictionaryChildTypeInfo createFromParcel(Parcel source) {
            return new DictionaryChildTypeInfo(source);
        }

        @Override
        public DictionaryChildTypeInfo[] newArray(int size) {
            return new DictionaryChildTypeInfo[size];
        }
    };
}
