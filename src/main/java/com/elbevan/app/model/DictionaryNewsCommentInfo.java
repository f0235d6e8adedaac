/*
 * Holds one comment on an article, with its author as a nested UserInfo and a reply count, and
 * passes it between Android components as a Parcelable. Display getters turn the raw fields into
 * text: a reply-count label, a relative time, and the author's avatar and name. The avatar and
 * name fall back to an empty string when no author is attached. writeToParcel and the Parcel
 * constructor share one field order, with commentUser before commentNum.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbevan.app.utils.DateTimeUtils;

import java.util.Date;

/**
 * 百科文章评论
 */
public class DictionaryNewsCommentInfo implements Parcelable {

    private String id;
    private String commentUserId;
    private String informationId;
    private String createTime;
    private String content;
    private int commentNum;
    private UserInfo commentUser;

    /**
     * Returns a label rather than the number. A count of 0 gives "回复", and any other value n gives
     * "查看全部n条回复", so 3 gives "查看全部3条回复". The count itself is set only through setCommentNum.
     */
    public String getCommentNum() {
        if (this.commentNum == 0) {
            return "回复";
        } else {
            return "查看全部" + this.commentNum + "条回复";
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentUserId() {
        return commentUserId;
    }

    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getInformationId() {
        return informationId;
    }

    public void setInformationId(String informationId) {
        this.informationId = informationId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public UserInfo getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(UserInfo commentUser) {
        this.commentUser = commentUser;
    }

    /**
     * 获得业务相关时间
     * 如果本天内就显示时分
     * 否则显示日期
     * 无法解析时返回原始时间
     */
    public String getFriendlyDatetime() {
        // Starts from the raw createTime, so an unparsable or null value is returned as it is.
        String friendlyDatetime = createTime;

        Date d = DateTimeUtils.StringToDate(createTime);
        if (d != null) {
            Date now = new Date();
            int days = DateTimeUtils.getNumberOfDays(now, d);
            // Any non-zero day difference, past or future, switches to the date form. Only a
            // difference of 0 shows the hour and minute, and these are formatted again from the
            // raw string rather than from d.
            if (Math.abs(days) > 0) {
                friendlyDatetime = DateTimeUtils.getEnDate(d);
            } else {
                friendlyDatetime = DateTimeUtils.getFriendlyHourAndMinute(createTime);
            }
        }

        return friendlyDatetime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.commentUserId);
        dest.writeString(this.informationId);
        dest.writeString(this.createTime);
        dest.writeString(this.content);
        dest.writeParcelable(this.commentUser, flags);
        dest.writeInt(this.commentNum);
    }

    public String getUserAvatar() {
        if (commentUser == null) return "";
        return commentUser.getAvatar();
    }

    /**
     * Takes the name from UserInfo.getAutoName rather than from a fixed nickname field.
     */
    public String getUserNickName() {
        if (commentUser == null) return "";
        return commentUser.getAutoName();
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public DictionaryNewsCommentInfo() {
    }

    protected DictionaryNewsCommentInfo(Parcel in) {
        this.id = in.readString();
        this.commentUserId = in.readString();
        this.informationId = in.readString();
        this.createTime = in.readString();
        this.content = in.readString();
        // Needs UserInfo's class loader to recreate the nested parcelable; a null author written
        // by writeParcelable reads back as null.
        this.commentUser = in.readParcelable(UserInfo.class.getClassLoader());
        this.commentNum = in.readInt();
    }

    public static final Creator<DictionaryNewsCommentInfo> CREATOR = new Creator<DictionaryNewsCommentInfo>() {
        @Override
        public DictionaryNewsCommentInfo createFromParcel(Parcel source) {
            return new DictionaryNewsCommentInfo(source);
        }

        @Override
        public DictionaryNewsCommentInfo[] newArray(int size) {
            return new DictionaryNewsCommentInfo[size];
        }
    };
}
