/*
 * Parcelable comment on a course plan. It carries the raw fields plus two nested people, a member
 * and a user. Its display getters never touch a null nested object: they return "", 0 or default
 * drawables in that case. The VIP icon getter falls back from the member to the user's member. The
 * date getter picks a full date or a same-day hour-and-minute format depending on whether the
 * comment was made today.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elbevan.app.R;
import com.elbevan.app.utils.DateTimeUtils;

import java.util.Date;

public class CommentInfo implements Parcelable {

    private String id;

    /**
     * createTime : 2017-03-21 07:00:00
     */
    private String createTime;
    private String memberUserId;
    private String coursePlanId;
    private String content;

    /**
     * The member and user are separate nested objects. Either may be absent, so every derived
     * getter below checks for null first.
     */
    private MemberInfo member;
    private UserInfo user;


    public String getUserAvatarUrl() {
        return user == null ? "" : user.getAvatar();
    }

    public String getUserNickname() {
        return user == null ? "" : user.getAutoName();
    }

    public int getUserSexResourceId() {
        // With no user, the female sex icon is used as the default, not a neutral one.
        return user == null ? R.drawable.ic_sexy_female : user.getSexResourceId();
    }

    public String getUserAge() {
        String age = user == null ? "" : user.getAge();
        // Turns a null age from UserInfo into "" so views never receive null.
        return TextUtils.isEmpty(age) ? "" : age;
    }

    public int getUserVipsResourceId() {
        return user == null ? 0 : user.getMemberVipsResourceId();
    }

    public String getMemberAvatarUrl() {
        return member == null ? "" : member.getUserAvatarUrl();
    }

    public String getMemberNickname() {
        return member == null ? "" : member.getUserNickname();
    }

    public int getMemberSexResourceId() {
        return member == null ? R.drawable.ic_sexy_female : member.getUserSexResourceId();
    }

    public String getMemberSexText() {
        return member == null ? "保密" : member.getUserSexText();
    }
    public String getMemberAge(){
        // Unlike getUserAge, this reads the age through the member's nested user, and gives ""
        // when either the member or that user is missing.
        return  member ==null || member.getUser()==null?"":member.getUser().getAge();
    }
    public int getMemberVipsResourceId() {
        // A resource id of 0 means no icon. If the member gives 0, or there is no member, the
        // user's member is tried instead. Example: a null member with user.getMember() returning a
        // non-zero id yields that id, and if both are 0 the result stays 0.
        int resourceId = member == null ? 0 : member.getVipsResourceId();
        if (resourceId == 0) {
            resourceId = user == null || user.getMember() == null ? 0 : user.getMember().getVipsResourceId();
        }
        return resourceId;
    }

    public String getFriendlyDatetime() {
        // Parsing is left to DateTimeUtils. A null date means createTime could not be parsed, and
        // the raw string, possibly null, is returned unchanged.
        Date date = DateTimeUtils.StringToDate(createTime);
        if (date != null) {
            // Math.abs makes any non-zero day difference, past or future, select the full date
            // format. Only a comment from the same day gets the hour-and-minute form.
            if (Math.abs(DateTimeUtils.getNumberOfDays(new Date(), date)) > 0) {
                return DateTimeUtils.getEnDate(date);
            } else {
                return DateTimeUtils.getFriendlyHourAndMinute(createTime);
            }
        }
        return createTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(String memberUserId) {
        this.memberUserId = memberUserId;
    }

    public String getCoursePlanId() {
        return coursePlanId;
    }

    public void setCoursePlanId(String coursePlanId) {
        this.coursePlanId = coursePlanId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MemberInfo getMember() {
        return member;
    }

    public void setMember(MemberInfo member) {
        this.member = member;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.createTime);
        dest.writeString(this.memberUserId);
        dest.writeString(this.coursePlanId);
        dest.writeString(this.content);
        dest.writeParcelable(this.member, flags);
        dest.writeParcelable(this.user, flags);
    }

    public CommentInfo() {
    }

    /**
     * Reads in write order. Each nested type needs its own class loader to be recreated.
     */
    protected CommentInfo(Parcel in) {
        this.id = in.readString();
        this.createTime = in.readString();
        this.memberUserId = in.readString();
        this.coursePlanId = in.readString();
        this.content = in.readString();
        this.member = in.readParcelable(MemberInfo.class.getClassLoader());
        this.user = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public static final Creator<CommentInfo> CREATOR = new Creator<CommentInfo>() {
        @Override
        public CommentInfo createFromParcel(Parcel source) {
            return new CommentInfo(source);
        }

        @Override
        public CommentInfo[] newArray(int size) {
            return new CommentInfo[size];
        }
    };
}
