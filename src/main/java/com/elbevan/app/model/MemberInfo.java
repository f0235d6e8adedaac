/*
 * Describes a member and derives avatar, nickname, sex and VIP badge display values, most of them
 * from the nested UserInfo. Each getter that reads the user checks it for null first. It is
 * Parcelable and nests the UserInfo as its own parcelable.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbevan.app.R;

/**
 * 会员信息
 */
public class MemberInfo implements Parcelable {
    private String age; // 年龄
    private int level; // 会员等级 1~6
    private boolean trainer; // 是否是教练
    private UserInfo user; // 会员对应的用户

    public MemberInfo() {
    }

    public String getUserAvatarUrl() {
        // A missing user gives an empty string, while a present user's avatar is returned
        // unchanged and may be null.
        return user == null ? "" : user.getAvatar();
    }

    public String getUserNickname() {
        return user == null ? "" : user.getAutoName();
    }

    /**
     * 性别：1男 0女，其他为保密
     */
    public String getUserSexText() {
        // Sex is read only when a user exists, so a null user falls through to the 保密 default.
        String sex = user == null ? null : user.getSex();
        if ("1".equals(sex)) {
            return "男";
        } else if ("0".equals(sex)) {
            return "女";
        }
        return "保密";
    }

    public int getUserSexResourceId() {
        // Without a user, the female icon is the fallback.
        return user == null ? R.drawable.ic_sexy_female : user.getSexResourceId();
    }

    /**
     * 等级1~6对应VIP标签图，其他返回0
     */
    public int getVipsResourceId() {
        // Level 3, for example, returns tag_vip3, while level 0 or 7 falls through to 0, which is
        // never a valid Android resource id and so means no badge.
        switch (level) {
            case 1:
                return R.drawable.tag_vip1;
            case 2:
                return R.drawable.tag_vip2;
            case 3:
                return R.drawable.tag_vip3;
            case 4:
                return R.drawable.tag_vip4;
            case 5:
                return R.drawable.tag_vip5;
            case 6:
                return R.drawable.tag_vip6;
        }
        return 0;
    }

    public String getAge() {
        return age;
    }

    public int getLevel() {
        return level;
    }

    public boolean isTrainer() {
        return trainer;
    }

    public UserInfo getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.age);
        dest.writeInt(this.level);
        // The boolean is stored as a single byte, 1 or 0, and on reading any nonzero byte counts
        // as true.
        dest.writeByte(this.trainer ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.user, flags);
    }

    protected MemberInfo(Parcel in) {
        this.age = in.readString();
        this.level = in.readInt();
        this.trainer = in.readByte() != 0;
        // UserInfo's class loader is passed so the nested parcelable can be recreated as that
        // type.
        this.user = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };
}
