/*
 * Parcelable comment on a community post, carrying its author as a nested UserInfo and a reply
 * count. The display getters turn the count into a reply prompt. They format the comment time
 * through DateTimeUtils, and return "", 0 or a default drawable when the author is missing.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbevan.app.R;
import com.elbevan.app.utils.DateTimeUtils;

public class CommunityNewsCommentInfo implements Parcelable {

    private String id;
    private String content;
    private String commentTime;
    /**
     * Number of replies under this comment. It drives the text returned by getCommentNumberText.
     */
    private int communityNewsCommentNumber;
    private UserInfo user;

    public String getCommentNumberText() {
        // Example: 0 gives the plain "reply" prompt; 3 gives "查看全部3条回复", which means view all 3
        // replies. The branch tests only for zero, so a negative count would be shown as a number.
        if (communityNewsCommentNumber == 0) {
            return "回复";
        } else {
            return "查看全部" + communityNewsCommentNumber + "条回复";
        }
    }


    public String getFriendlyDatetime() {
        // Formatting is left to DateTimeUtils.getFriendlyMonth, applied to the raw commentTime
        // string.
        return DateTimeUtils.getFriendlyMonth(commentTime);
    }

    public String getCommentUserId() {
        return user == null ? "" : user.getId();
    }
    public String getCommentUserAvatar() {
        return user == null ? "" : user.getAvatar();
    }

    public String getCommentUserNickname() {
        return user == null ? "" : user.getAutoName();
    }
    public String getCommentUserAge(){
        // Uses the user's member age rather than UserInfo.getAge, unlike CommentInfo.getUserAge.
        return user == null ? "" : user.getMemberAge();
    }

    public int getCommentUserSexResourceId() {
        // Missing author falls back to the female sex icon, the same default as in CommentInfo.
        return user == null ? R.drawable.ic_sexy_female : user.getSexResourceId();
    }

    public int getCommentUserVipsResourceId() {
        return user == null ? 0 : user.getMemberVipsResourceId();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public int getCommunityNewsCommentNumber() {
        return communityNewsCommentNumber;
    }

    public void setCommunityNewsCommentNumber(int communityNewsCommentNumber) {
        this.communityNewsCommentNumber = communityNewsCommentNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeString(this.commentTime);
        dest.writeInt(this.communityNewsCommentNumber);
        dest.writeParcelable(this.user, flags);
    }

    public CommunityNewsCommentInfo() {
    }

    /**
     * Mirrors writeToParcel's order exactly. Any field added to one side must be added to the
     * other in the same position.
     */
    protected CommunityNewsCommentInfo(Parcel in) {
        this.id = in.readString();
        this.content = in.readString();
        this.commentTime = in.readString();
        this.communityNewsCommentNumber = in.readInt();
        this.user = in.readParcelable(UserInfo.class.getClassLoader());
    }

    public static final Creator<CommunityNewsCommentInfo> CREATOR = new Creator<CommunityNewsCommentInfo>() {
        @Override
        public CommunityNewsCommentInfo createFromParcel(Parcel source) {
            return new CommunityNewsCommentInfo(source);
        }

        @Override
        public CommunityNewsCommentInfo[] newArray(int size) {
            return new CommunityNewsCommentInfo[size];
        }
    };
}
