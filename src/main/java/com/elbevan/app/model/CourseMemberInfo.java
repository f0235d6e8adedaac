/*
 * Links a member to a course, storing the member's user id, an avatar URL, the creator's user id
 * and a nested MemberInfo. It travels between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor handle the same fields in the same order, three strings and then the
 * member, and must stay matched.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseMemberInfo implements Parcelable {
    /** 关联会员的userId */
    private String memberUserId;
    /** 用户头像图片地址 */
    private String avatar;
    /** 创建人user的id */
    private String createBy;
    private MemberInfo member;

    /**
     * Returns an empty string when no member is attached, otherwise the nickname from MemberInfo.
     */
    public String getMemberNickname() {
        return member == null ? "" : member.getUserNickname();
    }

    public String getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(String memberUserId) {
        this.memberUserId = memberUserId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public MemberInfo getMember() {
        return member;
    }

    public void setMember(MemberInfo member) {
        this.member = member;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.memberUserId);
        dest.writeString(this.avatar);
        dest.writeString(this.createBy);
        // The nested member may be null; it is written with a null marker and reads back as null.
        dest.writeParcelable(this.member, flags);
    }

    public CourseMemberInfo() {
    }

    /**
     * Must read the same sequence writeToParcel writes: three strings, then the member.
     */
    protected CourseMemberInfo(Parcel in) {
        this.memberUserId = in.readString();
        this.avatar = in.readString();
        this.createBy = in.readString();
        this.member = in.readParcelable(MemberInfo.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<CourseMemberInfo> CREATOR = new Parcelable.Creator<CourseMemberInfo>() {
        @Override
        public CourseMemberInfo createFromParcel(Parcel source) {
            return new CourseMemberInfo(source);
        }

        @Override
        public CourseMemberInfo[] newArray(int size) {
            return new CourseMemberInfo[size];
        }
    };
}
