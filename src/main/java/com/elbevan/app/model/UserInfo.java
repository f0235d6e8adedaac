package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elbevan.app.R;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 用户信息，登录后由 LiteOrm 存在本地，也在页面之间以 Parcelable 传递
 */
@Table("UserInfo")
public class UserInfo implements Parcelable {
    @PrimaryKey(AssignType.BY_MYSELF)
    private String id; // 用户id
    private String accessToken; // 登录令牌
    private String nickName; // 昵称
    private String avatar; // 头像url
    private String mobile; // 手机号
    private String sex; // 性别：1男 0女
    private String birthday; // 生日
    private String age; // 年龄
    private boolean posting; // 是否可以发帖
    private boolean canRelease; // 本地：是否可以发帖
    private boolean staff; // 是否是员工
    private int recommendRank; // 推荐排名
    @Ignore
    private MemberInfo member; // 会员信息(不存本地)

    public UserInfo() {
    }

    /**
     * 有昵称用昵称，否则用隐藏中间四位的手机号
     */
    public String getAutoName() {
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        if (mobile != null && mobile.length() >= 11) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        return mobile == null ? "" : mobile;
    }

    public String getMemberAge() {
        return member == null ? "" : member.getAge();
    }

    public int getMemberLevel() {
        return member == null ? 0 : member.getLevel();
    }

    public int getMemberVipsResourceId() {
        return member == null ? 0 : member.getVipsResourceId();
    }

    /**
     * "1"为男，其他都显示女
     */
    public int getSexResourceId() {
        return "1".equals(sex) ? R.drawable.ic_sexy_male : R.drawable.ic_sexy_female;
    }

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAge() {
        return age;
    }

    public boolean isPosting() {
        return posting;
    }

    public void setPosting(boolean posting) {
        this.posting = posting;
    }

    public boolean isCanRelease() {
        return canRelease;
    }

    public void setCanRelease(boolean canRelease) {
        this.canRelease = canRelease;
    }

    public boolean isStaff() {
        return staff;
    }

    public int getRecommendRank() {
        return recommendRank;
    }

    public MemberInfo getMember() {
        return member;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.accessToken);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeString(this.mobile);
        dest.writeString(this.sex);
        dest.writeString(this.birthday);
        dest.writeString(this.age);
        dest.writeByte(this.posting ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canRelease ? (byte) 1 : (byte) 0);
        dest.writeByte(this.staff ? (byte) 1 : (byte) 0);
        dest.writeInt(this.recommendRank);
        dest.writeParcelable(this.member, flags);
    }

    protected UserInfo(Parcel in) {
        this.id = in.readString();
        this.accessToken = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.mobile = in.readString();
        this.sex = in.readString();
        this.birthday = in.readString();
        this.age = in.readString();
        this.posting = in.readByte() != 0;
        this.canRelease = in.readByte() != 0;
        this.staff = in.readByte() != 0;
        this.recommendRank = in.readInt();
        this.member = in.readParcelable(MemberInfo.class.getClassLoader());
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
