/*
 * Holds one community post as received from the server and turns its raw fields into display
 * values: a two-line day and month label, a distance from a given point, a shortened read count, a
 * photo URL list parsed from a JSON string, and author details. Author details come from two
 * nested objects, user and member, and each getter that reads them returns an empty string, a
 * default icon or zero when that object is null. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them, so the two must always be changed together.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.elbevan.app.R;
import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.NumberFormatUtil;
import com.elbevan.app.utils.StringUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 社区资讯
 */
public class CommunityNewsInfo implements Parcelable {

    /**
     * Leaves every field at its default value; the setters or a parser fill it afterwards.
     */
    public CommunityNewsInfo() {
    }

    /** id */
    private String id;
    /** 内容 */
    private String content;
    /** 图片 （字符串源数据，[{url:""}, {url:""}， {url:""}]） */
    private String imgUrl;
    /** 经度 */
    private double lng;
    /** 纬度 */
    private double lat;
    /** 点击数 */
    private int readNum;
    /** 喜欢数 */
    private int giveLikeNum;
    /** 评论数 */
    private int commentNum;
    /** 创建日期 */
    private String createTime;

    /**
     * Supplies the values returned by getMemberAvatarUrl, getMemberNickname, getSexResourceId,
     * getSexText and getAge.
     */
    private MemberInfo member;
    /**
     * Supplies the values returned by the getNewsUser* methods and getNewsUserSexResourceId.
     */
    private UserInfo user;
    /** 是否喜欢 */
    private boolean isGiveLike;

    /** 视频播放地址 */
    private String videoUrl;

    /** 视频封面地址 */
    private String videoImgUrl;

    /**
     * Carried through the parcel as a single byte straight after isGiveLike.
     */
    private boolean follow;

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor
     * below.
     */
    public static final Creator<CommunityNewsInfo> CREATOR = new Creator<CommunityNewsInfo>() {
        @Override
        public CommunityNewsInfo createFromParcel(Parcel in) {
            return new CommunityNewsInfo(in);
        }

        @Override
        public CommunityNewsInfo[] newArray(int size) {
            return new CommunityNewsInfo[size];
        }
    };

    /**
     * Reads in the same sequence writeToParcel writes; a field added or moved in one place but not
     * the other shifts every later read.
     */
    protected CommunityNewsInfo(Parcel in) {
        id = in.readString();
        content = in.readString();
        imgUrl = in.readString();
        lng = in.readDouble();
        lat = in.readDouble();
        readNum = in.readInt();
        giveLikeNum = in.readInt();
        commentNum = in.readInt();
        createTime = in.readString();
        // Nested objects need their own class loader; a null written by writeParcelable reads back
        // as null.
        member = in.readParcelable(MemberInfo.class.getClassLoader());
        user = in.readParcelable(UserInfo.class.getClassLoader());
        // The two booleans come before the video fields here even though they are declared between
        // them, so the parcel order and the declaration order differ.
        isGiveLike = in.readByte() != 0;
        follow = in.readByte() != 0;
        videoUrl = in.readString();
        videoImgUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor exactly.
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        dest.writeInt(readNum);
        dest.writeInt(giveLikeNum);
        dest.writeInt(commentNum);
        dest.writeString(createTime);
        dest.writeParcelable(member, flags);
        dest.writeParcelable(user, flags);
        // Booleans are stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isGiveLike ? 1 : 0));
        dest.writeByte((byte) (follow ? 1 : 0));
        dest.writeString(videoUrl);
        dest.writeString(videoImgUrl);
    }

    /**
     * 获取当前资讯的日期
     * @param daySpan
     * @param dateSpan
     * @return
     */
    public SpannableString getNewsDate(ForegroundColorSpan daySpan, AbsoluteSizeSpan dateSpan) {
        // Returns null unless createTime is non-empty, contains a space, and has a date part with
        // at least three dash-separated pieces; for a "yyyy-MM-dd HH:mm" value with day 08 and
        // month 05 it builds "08\n05月".
        if (!TextUtils.isEmpty(createTime)) {
            String[] timeArr = createTime.split(" ");
            if (timeArr.length > 1) {
                String[] dateArr = timeArr[0].split("-");
                if (dateArr.length > 2) {
                    SpannableString spannableString = new SpannableString(dateArr[2] + "\n" + dateArr[1] + "月");
                    // The start index is the day's length plus one for the newline (3 for a
                    // two-digit day), so both spans style only the month line and the day line
                    // stays plain.
                    spannableString.setSpan(daySpan, dateArr[2].length()+1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(dateSpan, dateArr[2].length()+1, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    return spannableString;
                }
            }
        }
        return null;
    }

    /**
     * 获取用户主页的id
     * @return
     */
    public String getNewsUserId(){
        // Returns an empty string rather than null when no user is attached.
        return user == null ? "" : user.getId();
    }

    /**
     * 当前用户头像
     * @return
     */
    public String getNewsUserAvatar() {
        return user == null ? "" : user.getAvatar();
    }

    /**
     * 当前用户昵称
     * @return
     */
    public String getNewsUserNickname() {
        return user == null ? "" :  user.getAutoName();
    }

    /**
     * 当前用户年龄
     * @return
     */
    public String getNewsUserAge() {
        return user == null ? "" : user.getMemberAge();
    }

    /**
     * 当前用户性别图标资源id
     * @return
     */
    public int getNewsUserSexResourceId() {
        // Without a user the female icon is the default.
        return user == null ? R.drawable.ic_sexy_female : user.getSexResourceId();
    }

    /**
     * 会员图标资源id
     * @return
     */
    public int getNewsUserVipsResourceId() {
        // Zero stands for no icon when no user is attached.
        return user == null ? 0 : user.getMemberVipsResourceId();
    }

    /**
     * 当前资讯的图片资源列表
     * @return
     */
    public List<String> getPhotoList() {
        // Always returns a non-null list; an empty imgUrl or one that fails to parse gives an
        // empty list. The string is read as a JSON array of objects with a url field, so
        // [{"url":"a"},{"url":"b"}] yields ["a", "b"] in the same order.
        List<String> photoUrlList = new ArrayList<>();
        if (!TextUtils.isEmpty(imgUrl)) {
            Gson gson = new GsonBuilder().create();
            Type listType = new TypeToken<List<PhotoInfo>>() {}.getType();
            List<PhotoInfo> photoList = null;
            try {
                photoList = gson.fromJson(imgUrl, listType);
            } catch (JsonSyntaxException e) {
                // A malformed imgUrl is only logged, leaving photoList null and the result empty.
                e.printStackTrace();
            }
            if (photoList != null && !photoList.isEmpty()) {
                for (PhotoInfo photo : photoList) {
                    photoUrlList.add(photo.getUrl());
                }
            }
        }
        return photoUrlList;
    }

    /**
     * 资讯发布人的头像
     * @return
     */
    public String getMemberAvatarUrl() {
        return member == null ? "" : member.getUserAvatarUrl();
    }

    /**
     * 资讯发布人的昵称
     * @return
     */
    public String getMemberNickname() {
        return member == null ? "" : member.getUserNickname();
    }

    /**
     * 当前用户性别图标资源id
     * @return
     */
    public int getSexResourceId() {
        // Falls back to the female icon when no member is attached, matching
        // getNewsUserSexResourceId.
        return member == null ? R.drawable.ic_sexy_female : member.getUserSexResourceId();
    }

    /**
     * 当前用户性别
     * @return
     */
    public String getSexText() {
        // Without a member the fixed text 保密 is shown instead of an empty string.
        return member == null ? "保密" : member.getUserSexText();
    }

    /**
     * 当前会员的年龄
     * @return
     */
    public String getAge() {
        return member == null ? "" : member.getAge();
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    /**
     * 当前社区资讯的发布时间，友善的时间结构
     * @return
     */
    public String getFriendlyDatetime() {
        // Formatting of createTime is left entirely to DateTimeUtils.getFriendlyMonth.
        return DateTimeUtils.getFriendlyMonth(createTime);
    }

    /**
     * 获取距离，第一个参数相当于用户所在经纬度
     * @param lng
     * @param lat
     * @return
     */
    public String getDistance(double lng, double lat) {
        // The arguments are the viewer's position; if any of the four coordinates is exactly 0 the
        // method returns "0km" without measuring.
        if (lng == 0 || lat == 0
                || this.lng == 0 || this.lat == 0) {
            return "0km";
        }
        // LatLng takes latitude first, so the arguments are swapped relative to this method's
        // parameters; the result is a straight-line distance in metres.
        float distanceFloat = Math.abs(AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(this.lat, this.lng)));
        // Under one kilometre the value is truncated to whole metres, so 356.8 gives "356m"; from
        // 1000 upward it is divided by 1000, so 2500 is passed on as 2.5 and suffixed with "km".
        if (distanceFloat < 1000) {
            return ((int)distanceFloat) + "m";
        } else {
            String distanceStr = StringUtils.getNumberString(distanceFloat / 1000);
            return distanceStr + "km";
        }
    }

    /**
     * Shortens readNum for display: 0 to 999 are shown as is, 1000 to 9999 in thousands with a K
     * suffix, and everything else, negative values included, in ten-thousands with a W suffix. The
     * "#.0" pattern keeps one decimal, so 1234 becomes "1.2" before zeroFormat.
     */
    private String readNumCountStr() {
        String readCountStr = "";
        DecimalFormat mformat = new DecimalFormat("#.0");
        if (readNum >= 0 && readNum < 1000) {
            readCountStr = "" + readNum;
        } else if (readNum >= 1000 && readNum < 10000) {
            readCountStr = NumberFormatUtil.zeroFormat(mformat.format(readNum / 1000.0), 0) + "K";
        } else {
            readCountStr = NumberFormatUtil.zeroFormat(mformat.format(readNum / 10000.0), 0) + "W";
        }
        // Rounding can lift values just under 10000 to a ten-thousand label: 9999 / 1000.0 formats
        // as "10.0", and a resulting "10K" is rewritten as "1W".
        if (readCountStr.equalsIgnoreCase("10K")) {
            readCountStr = "1W";
        }
        return readCountStr;
    }

    /**
     * 点赞数量
     * @return
     */
    public String getLikeNumber() {
        // Likes are shown as the plain integer, without the K/W shortening applied to reads.
        return String.valueOf(giveLikeNum);
    }

    /**
     * 评论加阅读数
     * @return
     */
    public String getCommentAndReadNumber() {
        // With commentNum 3 and readNum 45 this returns "3    ·    45 阅读"; the dot separator is
        // padded with four spaces on each side.
        return "" + commentNum + "    ·    " + readNumCountStr() + " 阅读";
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public int getReadNum() {
        return readNum;
    }

    public void setReadNum(int readNum) {
        this.readNum = readNum;
    }

    public int getGiveLikeNum() {
        return giveLikeNum;
    }

    public void setGiveLikeNum(int giveLikeNum) {
        this.giveLikeNum = giveLikeNum;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public boolean isGiveLike() {
        return isGiveLike;
    }

    /**
     * Sets the isGiveLike field, which is parcelled as one byte together with follow.
     */
    public void setGiveLike(boolean giveLike) {
        isGiveLike = giveLike;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        this.videoImgUrl = videoImgUrl;
    }
}
