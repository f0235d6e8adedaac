/*
 * Holds a profile summary for a user, carrying name, sex, level, age, sport time and distance,
 * avatar and birthday between components as a Parcelable. getVipsResourceId turns the level string
 * into a tag drawable id.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbevan.app.R;

public class OriginatorUser implements Parcelable {
    /**
     * The first four fields start as empty strings, but the Parcel constructor overwrites them
     * with whatever was written, so a restored object can still hold null.
     */
    private String name = "";
    private String sex = "";
    private String level = "";
    private String age = "";
    private String sportTime;
    private String sportKm;
    private String avatar;
    private String birthday;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getSportTime() {
        return sportTime;
    }

    public void setSportTime(String sportTime) {
        this.sportTime = sportTime;
    }

    public String getSportKm() {
        return sportKm;
    }

    public void setSportKm(String sportKm) {
        this.sportKm = sportKm;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public OriginatorUser() {
    }

    /**
     * Read order is name, sex, level, sportTime, sportKm, age, avatar, birthday. It differs from
     * the declaration order but matches writeToParcel, and both must change together.
     */
    protected OriginatorUser(Parcel in) {
        name = in.readString();
        sex = in.readString();
        level = in.readString();
        sportTime = in.readString();
        sportKm = in.readString();
        age = in.readString();
        avatar = in.readString();
        birthday = in.readString();
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(level);
        dest.writeString(sportTime);
        dest.writeString(sportKm);
        dest.writeString(age);
        dest.writeString(avatar);
        dest.writeString(birthday);
    }

    /**
     * Only the exact strings 1 through 6 map to a drawable; level 3, for example, yields
     * R.drawable.tag_vip3. String.valueOf turns a null level into the text null, which, like an
     * empty or out-of-range value such as 7, falls through to 0.
     */
    public int getVipsResourceId() {
        int vipResourceId = 0;
        String vipLevel = String.valueOf(level);
        if ("1".equals(vipLevel)) {
            vipResourceId = R.drawable.tag_vip1;
        } else if ("2".equals(vipLevel)) {
            vipResourceId = R.drawable.tag_vip2;
        } else if ("3".equals(vipLevel)) {
            vipResourceId = R.drawable.tag_vip3;
        } else if ("4".equals(vipLevel)) {
            vipResourceId = R.drawable.tag_vip4;
        } else if ("5".equals(vipLevel)) {
            vipResourceId = R.drawable.tag_vip5;
        } else if ("6".equals(vipLevel)) {
            vipResourceId = R.drawable.tag_vip6;
        }
        return vipResourceId;
    }

    public static final Creator<OriginatorUser> CREATOR = new Creator<OriginatorUser>() {
        @Override
        public OriginatorUser createFromParcel(Parcel in) {
            return new OriginatorUser(in);
        }

        @Override
        public OriginatorUser[] newArray(int size) {
            return new OriginatorUser[size];
        }
    };
}
