package com.elbevan.app.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * 教练详情
 */
public class TrainerInfo implements Parcelable {
    private String id; // 教练id
    private String trainerUserId; // 教练的用户id
    private String nickname; // 昵称
    private String avatar; // 头像url
    private String levelName; // 等级名称
    private String description; // 简介
    private String shopId; // 所属门店id
    private StoreInfo shop; // 所属门店
    private List<String> photoList; // 照片url
    private List<String> certificatePhotoList; // 证书照片url
    private List<CommentInfo> comments; // 评价
    private int courseHours; // 累计授课小时数
    private int rank; // 教练排名

    public TrainerInfo() {
    }

    public SpannableString getHourSpan() {
        return numberSpan("累计授课 ", String.valueOf(courseHours), " 小时");
    }

    /**
     * 没有排名时显示"-"
     */
    public SpannableString getRankSpan() {
        return numberSpan("排名 ", rank <= 0 ? "-" : String.valueOf(rank), "");
    }

    /**
     * 数字部分标红
     */
    private static SpannableString numberSpan(String prefix, String number, String suffix) {
        SpannableString span = new SpannableString(prefix + number + suffix);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#eb4746")), prefix.length(),
                prefix.length() + number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public String getId() {
        return id;
    }

    public String getTrainerUserId() {
        return trainerUserId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getDescription() {
        return description;
    }

    public String getShopId() {
        return shopId;
    }

    public StoreInfo getShop() {
        return shop;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public List<String> getCertificatePhotoList() {
        return certificatePhotoList;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.trainerUserId);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.levelName);
        dest.writeString(this.description);
        dest.writeString(this.shopId);
        dest.writeParcelable(this.shop, flags);
        dest.writeStringList(this.photoList);
        dest.writeStringList(this.certificatePhotoList);
        dest.writeTypedList(this.comments);
        dest.writeInt(this.courseHours);
        dest.writeInt(this.rank);
    }

    protected TrainerInfo(Parcel in) {
        this.id = in.readString();
        this.trainerUserId = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.levelName = in.readString();
        this.description = in.readString();
        this.shopId = in.readString();
        this.shop = in.readParcelable(StoreInfo.class.getClassLoader());
        this.photoList = in.createStringArrayList();
        this.certificatePhotoList = in.createStringArrayList();
        this.comments = in.createTypedArrayList(CommentInfo.CREATOR);
        this.courseHours = in.readInt();
        this.rank = in.readInt();
    }

    public static final Creator<TrainerInfo> CREATOR = new Creator<TrainerInfo>() {
        @Override
        public TrainerInfo createFromParcel(Parcel source) {
            return new TrainerInfo(source);
        }

        @Override
        public TrainerInfo[] newArray(int size) {
            return new TrainerInfo[size];
        }
    };
}
