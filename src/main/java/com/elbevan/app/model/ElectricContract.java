/*
 * Holds an electronic contract's id and file URL; only the URL can be changed, and the contract
 * passes between components as a Parcelable.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电子合同
 */
public class ElectricContract implements Parcelable {
    private String id; // 合同id
    private String contractUrl; // 合同文件url

    public ElectricContract() {
    }

    public String getId() {
        return id;
    }

    public String getContractUrl() {
        return contractUrl;
    }

    /**
     * This is the only setter, so the id always stays as it was received.
     */
    public void setContractUrl(String contractUrl) {
        this.contractUrl = contractUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor below.
        dest.writeString(this.id);
        dest.writeString(this.contractUrl);
    }

    protected ElectricContract(Parcel in) {
        this.id = in.readString();
        this.contractUrl = in.readString();
    }

    /**
     * Lets Android rebuild contracts from a Parcel and create arrays of them.
     */
    public static final Creator<ElectricContract> CREATOR = new Creator<ElectricContract>() {
        @Override
        public ElectricContract createFromParcel(Parcel source) {
            return new ElectricContract(source);
        }

        @Override
        public ElectricContract[] newArray(int size) {
            return new ElectricContract[size];
        }
    };
}
