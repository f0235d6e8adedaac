/*
 * Wraps one purchased card or order record and turns its nested card, order, course plan, event
 * and VIP activity objects into display strings and eligibility checks. Most derived getters
 * branch on the integer type code. Many of them fall back to an empty string when the nested
 * object they read is null, so callers can bind the results without null checks. canUse and
 * canUseVip decide whether an experience card or a VIP activity card applies to a given course.
 * The record crosses Android component boundaries as a Parcelable, and the Parcel constructor
 * reads fields in exactly the order writeToParcel writes them.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elbevan.app.utils.StringUtils;

/**
 * 我的会员卡
 *
 */
public class OrderCardInfo implements Parcelable {

    private String id;
    private String memberUserId;

    private String cardId;
    private String coursePlanId;
    /*0体验卡，1 团课卡，2 训练营卡， 3 私教卡，4 活动卡，5 运动学院 ，6 VIP卡, 7 次卡*/
    private int type;
    private String status;
    private CardInfo card;
    /**
     * Local display flag that none of the other getters read; it defaults to false and is carried
     * through the Parcel as a single byte.
     */
    private boolean isShow = false;

    private OrderInfo order;
    /**
     * coursePlan feeds getCourseId, the non-college date formats and the avatar and store lookups.
     * collegeCoursePlan is read for type 5 in getPlanDatetime, and elsewhere only as a fallback
     * when coursePlan is null.
     */
    private CoursePlanInfo coursePlan;
    private CoursePlanInfo collegeCoursePlan;
    private EventInfo activity;
    private ActivityCardInfo activityCard;
    /**
     * Number of sign-ins; getOrderSignInStatusName appends it as a day count only for type 2 or 5,
     * and only when it is non-zero.
     */
    private int signInNum;
    private String createTime;
    private TicketDetailInfo admissionTicket;
    private String qrCode;
    private String avatar;
    private UserFace userFace;

    public UserFace getUserFace() {
        return userFace;
    }

    public void setUserFace(UserFace userFace) {
        this.userFace = userFace;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public TicketDetailInfo getAdmissionTicket() {
        return admissionTicket;
    }

    public void setAdmissionTicket(TicketDetailInfo admissionTicket) {
        this.admissionTicket = admissionTicket;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * True only for a type 0 record whose card has an origin price at or above coursePrice and
     * which either targets courseId or passes universalCanUse or isGiveExperienceCard. For
     * example, an origin price of 100 passes the price test for coursePrice 80 and fails it for
     * 120. Evaluation stops at the first failed test, so courseId is used only after the type,
     * card and price checks pass, and it must be non-null by then.
     */
    public boolean canUse(String courseId, float coursePrice) {
        if (isExperienceCard() && card != null && card.getOriginPrice() >= coursePrice
                && (courseId.equals(card.getCourseId()) || card.universalCanUse() || card.isGiveExperienceCard())
                ) {
            return true;
        }
        return false;
    }

    /**
     * Delegates to the activity card's own check, but only for type 6 with a non-null
     * activityCard; every other case yields false.
     */
    public boolean canUseVip(String courseId, String storeId) {
        if (isVipActivity() && activityCard != null) {
            return activityCard.canUse(courseId, storeId);
        }
        return false;
    }


    /**
     * Reads only coursePlan and never collegeCoursePlan, so a record with only a college plan
     * returns an empty string.
     */
    public String getCourseId() {
        return coursePlan == null ? "" : coursePlan.getCourseId();
    }

    /**
     * Types 2 and 5 share the sign-in day suffix and the action-style date format in
     * getPlanDatetime.
     */
    public boolean isTrainingOrCollege() {
        return 2 == type || 5 == type;
    }


    public boolean isExperienceCard() {
        return type == 0;
    }

    /**
     * Any type other than 0 and 4 counts, including codes outside the documented 0 to 7 range.
     */
    public boolean isOrderCard() {
        return type != 0 && type != 4;
    }


    public boolean isCollege() {
        return type == 5;
    }

    public boolean isVipActivity() {
        return type == 6;
    }

    public String getVipActivityName() {
        return activityCard == null ? "" : activityCard.getTitle();
    }

    public String getVipActivityPrice() {
        return activityCard == null ? "" : activityCard.getPriceText();
    }

    public String getVipActivityStore() {
        return activityCard == null ? "" : activityCard.getStoreListText();
    }

    public String getVipActivityDatetime() {
        return activityCard == null ? "" : activityCard.getDatetimeText();
    }

    public String getVipActivityAvatarUrl() {
        return activityCard == null ? "" : activityCard.getAvatar();
    }

    /**
     * Unlike the string getters, a missing activity card reports true rather than an empty or
     * false value.
     */
    public boolean getVipActivityUseToday() {
        return activityCard == null ? true : activityCard.isUseToday();
    }


    public String getEventName() {
        return activity == null ? "" : activity.getName();
    }

    public String getEventPrice() {
        return activity == null ? "" : activity.getPriceWithFree();
    }

    public String getEventDatetimeInterval() {
        return activity == null ? "" : activity.getEventDatetimeInterval();
    }

    public String getCardName() {
        return card == null ? "" : card.getTitle();
    }

    public String getCardOriginPrice() {
        return card == null ? "" : card.getOriginPriceText();
    }

    public String getCardStoreList() {
        return card == null ? "" : card.getStoreListText();
    }

    public String getCardDatetime() {
        return card == null ? "" : card.getDatetimeText();
    }

    public String getOrderCardName() {
        return order == null ? "" : order.getItemTitle();
    }

    public String getOrderSignInStatusName() {
        // Worked example: type 2 with signInNum 3 yields order.getStatusName(true) followed by
        // "3天". Type 1, or a signInNum of 0, yields getStatusName(false) with no suffix. A null
        // order returns an empty string even when a day count exists.
        String dateText = signInNum == 0 || !isTrainingOrCollege() ? "" : signInNum + "天";
        return order == null ? "" : order.getStatusName(isTrainingOrCollege() && signInNum > 0) + dateText;
    }

    public boolean orderHadSignIn() {
        return order != null && order.hadSignIn();
    }


    public String getOrderId() {
        return order == null ? "" : order.getId();
    }

    public String getOrderInfo() {
        // A null order is rendered as price 0 and count 0 rather than skipped, so the text is
        // always built. For type 3 with no order, it is the RMB text for 0 followed by "/小时 · 私教 ·
        // 0人".
        float orderPrice = order == null ? 0 : order.getUnitPrice();
        int orderCount = order == null ? 0 : order.getCount();
        return StringUtils.getRmbWithUnit(orderPrice) + "/小时 · " + getTypeName() + " · " + orderCount + "人";
    }

    /**
     * Only 2, 3 and 5 get their own label; every other code, including 0, 1, 4, 6 and 7, keeps the
     * 团课 default. getCardTypeName, by contrast, returns an empty string for unknown codes.
     */
    public String getTypeName() {
        String result = "团课";
        switch (type) {
            case 2:
                result = "训练营";
                break;
            case 3:
                result = "私教";
                break;
            case 5:
                result = "基地训练";
                break;
        }
        return result;
    }

    /**
     * coursePlan wins whenever it is present, whatever the type; collegeCoursePlan is consulted
     * only when coursePlan is null.
     */
    public String getPlanTrainerAvatar() {
        String avatar = "";
        if (coursePlan != null) {
            avatar = coursePlan.getTrainerAvatarUrl();
        } else if (collegeCoursePlan != null) {
            avatar = collegeCoursePlan.getTrainerAvatarUrl();
        }
        return avatar;
    }

    /**
     * Uses the same precedence as the avatar lookup, but the college plan supplies its base name
     * instead of a shop name.
     */
    public String getPlanStoreName() {
        String storeName = "";
        if (coursePlan != null) {
            storeName = coursePlan.getShopName();
        } else if (collegeCoursePlan != null) {
            storeName = collegeCoursePlan.getBaseName();
        }
        return storeName;
    }

    public String getPlanDatetime() {

        String planDatetime = "";
        // Each type picks both the plan and the formatter. Type 5 reads collegeCoursePlan, and
        // types 3 and 2 use coursePlan with their own formats. Every other type uses the
        // course-and-trainer format of coursePlan. A null plan in the chosen branch gives an empty
        // string.
        switch (type) {
            case 5:
                planDatetime = collegeCoursePlan == null ? "" : collegeCoursePlan.getTrainingAndCollegeDateWithAction();
                break;
            case 3:
                planDatetime = coursePlan == null ? "" : coursePlan.getPersionTrainerCourseDatetime();
                break;
            case 2:
                planDatetime = coursePlan == null ? "" : coursePlan.getTrainingAndCollegeDateWithAction();
                break;
            default:
                planDatetime = coursePlan == null ? "" : coursePlan.getCourseAndTrainerDatetime();
                break;
        }

        return planDatetime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMemberUserId() {
        return memberUserId;
    }

    public void setMemberUserId(String memberUserId) {
        this.memberUserId = memberUserId;
    }

    /**
     * Turns both null and empty into an empty string, so this getter never returns null, unlike
     * getCoursePlanId.
     */
    public String getCardId() {
        return TextUtils.isEmpty(cardId) ? "" : cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCoursePlanId() {
        return coursePlanId;
    }

    public void setCoursePlanId(String coursePlanId) {
        this.coursePlanId = coursePlanId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CardInfo getCard() {
        return card;
    }

    public void setCard(CardInfo card) {
        this.card = card;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }


    public OrderCardInfo() {
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them. Reordering, adding or removing
     * a field on one side without the other shifts every later read and corrupts the restored
     * object. Nested objects are restored with their own class loaders.
     */
    protected OrderCardInfo(Parcel in) {
        id = in.readString();
        memberUserId = in.readString();
        cardId = in.readString();
        coursePlanId = in.readString();
        type = in.readInt();
        status = in.readString();
        card = in.readParcelable(CardInfo.class.getClassLoader());
        order = in.readParcelable(OrderInfo.class.getClassLoader());
        coursePlan = in.readParcelable(CoursePlanInfo.class.getClassLoader());
        collegeCoursePlan = in.readParcelable(CoursePlanInfo.class.getClassLoader());
        activity = in.readParcelable(EventInfo.class.getClassLoader());
        activityCard = in.readParcelable(ActivityCardInfo.class.getClassLoader());
        signInNum = in.readInt();
        isShow = in.readByte() != 0;
        createTime = in.readString();
        admissionTicket = in.readParcelable(TicketDetailInfo.class.getClassLoader());
        qrCode = in.readString();
        avatar = in.readString();
        userFace = in.readParcelable(UserFace.class.getClassLoader());
        electricContract = in.readParcelable(ElectricContract.class.getClassLoader());
    }

    public OrderInfo getOrder() {
        return order;
    }

    public void setOrder(OrderInfo order) {
        this.order = order;
    }

    public CoursePlanInfo getCoursePlan() {
        return coursePlan;
    }

    public void setCoursePlan(CoursePlanInfo coursePlan) {
        this.coursePlan = coursePlan;
    }

    public CoursePlanInfo getCollegeCoursePlan() {
        return collegeCoursePlan;
    }

    public void setCollegeCoursePlan(CoursePlanInfo collegeCoursePlan) {
        this.collegeCoursePlan = collegeCoursePlan;
    }

    public EventInfo getActivity() {
        return activity;
    }

    public void setActivity(EventInfo activity) {
        this.activity = activity;
    }

    public ActivityCardInfo getActivityCard() {
        return activityCard;
    }

    public void setActivityCard(ActivityCardInfo activityCard) {
        this.activityCard = activityCard;
    }


    public int getSignInNum() {
        return signInNum;
    }

    public void setSignInNum(int signInNum) {
        this.signInNum = signInNum;
    }

    //电子合同
    private ElectricContract electricContract;

    public ElectricContract getElectricContract() {
        return electricContract;
    }

    public void setElectricContract(ElectricContract electricContract) {
        this.electricContract = electricContract;
    }

    /**
     * Maps codes 0 to 7 to the display names listed in the type field's comment, with 5 labelled
     * as a card; any other code returns an empty string.
     */
    public String getCardTypeName() {
        String cardTypeName = "";
        switch (type) {
            case 0:
                cardTypeName = "体验卡";
                break;
            case 1:
                cardTypeName = "团课卡";
                break;
            case 2:
                cardTypeName = "训练营卡";
                break;
            case 3:
                cardTypeName = "私教卡";
                break;
            case 4:
                cardTypeName = "活动卡";
                break;
            case 5:
                cardTypeName = "运动学院卡";
                break;
            case 6:
                cardTypeName = "VIP卡";
                break;
            case 7:
                cardTypeName = "次卡";
                break;
        }
        return cardTypeName;
    }

    /**
     * Maps the same codes to lowercase English keys, with type 7 mapped to admissionTicket;
     * unknown codes give an empty string.
     */
    public String getCardType() {
        String cardType = "";
        switch (type) {
            case 0:
                cardType = "card";
                break;
            case 1:
                cardType = "collective";
                break;
            case 2:
                cardType = "camp";
                break;
            case 3:
                cardType = "private";
                break;
            case 4:
                cardType = "activity";
                break;
            case 5:
                cardType = "college";
                break;
            case 6:
                cardType = "vip";
                break;
            case 7:
                cardType = "admissionTicket";
                break;
        }
        return cardType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must mirror the Parcel constructor field for field. electricContract is declared
     * further down the class, but it is written last and read last. isShow travels as the byte 1
     * or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(memberUserId);
        dest.writeString(cardId);
        dest.writeString(coursePlanId);
        dest.writeInt(type);
        dest.writeString(status);
        dest.writeParcelable(card, flags);
        dest.writeParcelable(order, flags);
        dest.writeParcelable(coursePlan, flags);
        dest.writeParcelable(collegeCoursePlan, flags);
        dest.writeParcelable(activity, flags);
        dest.writeParcelable(activityCard, flags);
        dest.writeInt(signInNum);
        dest.writeByte(isShow ? (byte) 1 : (byte) 0);
        dest.writeString(createTime);
        dest.writeParcelable(admissionTicket, flags);
        dest.writeString(qrCode);
        dest.writeString(avatar);
        dest.writeParcelable(userFace, flags);
        dest.writeParcelable(electricContract, flags);
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the protected Parcel
     * constructor.
     */
    public static final Creator<OrderCardInfo> CREATOR = new Creator<OrderCardInfo>() {
        @Override
        public OrderCardInfo createFromParcel(Parcel in) {
            return new OrderCardInfo(in);
        }

        @Override
        public OrderCardInfo[] newArray(int size) {
            return new OrderCardInfo[size];
        }
    };
}
