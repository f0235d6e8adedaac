/*
 * Holds one scheduled course session and turns its raw fields into display text. Date and time
 * strings go through DateTimeUtils, prices through StringUtils and descriptions through HTMLUtils,
 * while trainer text is read from the nested TrainerInfo. The status code and remaining count
 * drive the derived labels, so the booking button texts, canBook and haveRemaining all read the
 * same state instead of storing results. Instances travel between Android components as a
 * Parcelable, where writeToParcel and the Parcel constructor must handle the fields in the same
 * sequence and with the same types.
 */
package com.elbevan.app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.HTMLUtils;
import com.elbevan.app.utils.RegularExpression;
import com.elbevan.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoursePlanInfo implements Parcelable {

    private String id;
    private String courseId;
    private int type;
    private String shopId;
    private String shopName;
    private String baseId;
    private String baseName;
    private String trainerUserId;
    private float unitPrice;
    private String startDate; //开课时间-开始
    private String endDate; // 结束
    private String startTime; // 开课时间-开始
    private String endTime; // 结束
    private String address;
    private int planPeopleCount; // 人数
    /**
     * Only the value 3 has meaning here: isExpired treats it as ended, and that overrides every
     * booking button text and canBook.
     */
    private int status; //3结束
    /**
     * getCourseDateAndTimeInterval expects the form "HH:mm-HH:mm". It splits on "-" and then ":",
     * and any other shape makes it return an empty string.
     */
    private String courseTimeInterval;
    private String courseName;
    /**
     * Comma-separated; getTagList parses it again on every call instead of caching the result.
     */
    private String tag;
    private boolean isHot;
    /**
     * Seats left; haveRemaining counts zero or a negative value as full.
     */
    private int remainCount;
    private String media;
    private String description;
    private String ruleDescription; // 规则说明
    /**
     * Kept as text; getTotalNumber shows "0" when it is null or empty.
     */
    private String totalSigninCount; //以往上课
    private String info;

    private TrainerInfo trainer;

    private List<CourseMemberInfo> signupList; // 报名用户

    private List<CommentInfo> comments; // 评论

    private String videosImgUrl;

    /**
     * Selection flag that no method here reads, yet it is still written to and read back from the
     * parcel.
     */
    private boolean isSelected;

    // 返回处理后的HTML描述
    public String getDescriptionHtmlWithHead() {
        // Callers get the output of HTMLUtils.fixPhoneForHTML rather than the raw field; the rule
        // description getter below works the same way on ruleDescription.
        return HTMLUtils.fixPhoneForHTML(description);
    }

    public String getRuleDescriptionHtmlWithHead() {
        return HTMLUtils.fixPhoneForHTML(ruleDescription);
    }

    public boolean isExpired() {
        return status == 3;
    }

    /**
     * 课程日期,    今天/其他日期:上午 08:00-09:00
     * @return
     */
    public String getCourseListDateAndTimeInterval() {
        // Parses endTime and measures its day distance from now. A distance of zero in either
        // direction (because of Math.abs) means today and uses the time-only text from
        // getCourseDateAndTimeInterval; any other day gets the month-day text plus the raw
        // courseTimeInterval. Any exception during parsing or formatting yields an empty string.
        try {Date jiezhiTime = DateTimeUtils.StringToDate(endTime);
        long compareToday = Math.abs(DateTimeUtils.getNumberOfDays(jiezhiTime, new Date()));
        if(compareToday == 0) {
            return getCourseDateAndTimeInterval();
        } else {
            return DateTimeUtils.getEnNotYearDate(jiezhiTime) +" "+courseTimeInterval;
        }
    } catch(Exception e) {
        return "";
    }
    }

    /**
     * 热门课程界面日期： “上午08:00-09:00”
     * @return
     */
    public String getCourseDateAndTimeInterval() {
        try {
            String startTimetxt, endTimetxt;

            // With no stored interval, the start and end come from the startTime and endTime
            // fields formatted to HH:mm, so both branches produce texts like "08:00".
            if (TextUtils.isEmpty(courseTimeInterval)) {
                Date startTime = DateTimeUtils.StringToDate(this.startTime);
                Date endTime = DateTimeUtils.StringToDate(this.endTime);
                startTimetxt = DateTimeUtils.formatDate(startTime, "HH:mm");
                endTimetxt = DateTimeUtils.formatDate(endTime, "HH:mm");
            } else {
                // Assumes the interval contains a "-". Without one, index 1 throws and the catch
                // below returns an empty string.
                startTimetxt = courseTimeInterval.split("-")[0];
                endTimetxt = courseTimeInterval.split("-")[1];
            }

            if(!TextUtils.isEmpty(startTimetxt) && !TextUtils.isEmpty(endTimetxt)) {
                // The period prefix comes from the hour of the start text. For example,
                // "08:00-09:00" gives hour 8, prefix "上午 " and the result "上午 08:00-09:00". A
                // non-numeric hour throws NumberFormatException and ends in the catch.
                return timeStatus(Integer.valueOf(startTimetxt.split(":")[0])) + startTimetxt + "-" + endTimetxt;
            } else {
                return "";
            }
        } catch (Exception e) {
            return "";
        }
    }

    //呈现的是日期 “5月22日开班 · 10天”
    public String getTrainingDate() {
        // Unlike the list formatters, this method has no try block, so whatever the DateTimeUtils
        // calls throw reaches the caller.
        Date startDateTime = DateTimeUtils.StringToDate(this.startDate);
        Date endDateTime = DateTimeUtils.StringToDate(this.endDate);
        String date = DateTimeUtils.getCnNotYearDate(startDateTime) + "开班";
        // Math.abs makes the count independent of argument order. If getNumberOfDays reports 10
        // between the two dates, the text ends in " · 10天".
        int numberOfDay = Math.abs(DateTimeUtils.getNumberOfDays(endDateTime, startDateTime));

        date = date + " · " + numberOfDay + "天";

        return date;
    }

    //训练营 和 大学
    public String getTrainingAndCollegeDate() {
        Date startDateTime = DateTimeUtils.StringToDate(this.startDate);
        Date endDateTime = DateTimeUtils.StringToDate(this.endDate);
        Date currDateTime = new Date();
        String date = null;

        // The year is dropped only when both the start and the end show a year difference of zero
        // from now. If either date lies in another year, both ends get the full date.
        int numberOfYear1 = Math.abs(DateTimeUtils.getNumberOfYear(currDateTime, startDateTime));
        int numberOfYear2 = Math.abs(DateTimeUtils.getNumberOfYear(currDateTime, endDateTime));
        if(numberOfYear1 == 0 && numberOfYear2 == 0) {
            date = DateTimeUtils.getCnNotYearDate(startDateTime)
                    + "-" + DateTimeUtils.getCnNotYearDate(endDateTime);
        } else {
            date = DateTimeUtils.getCnDate(startDateTime) +
                    "-" + DateTimeUtils.getCnDate(endDateTime);
        }
        return date;
    }

    //训练营 和 大学 日期带上课
    public String getTrainingAndCollegeDateWithAction() {
        // Reuses the range from getTrainingAndCollegeDate and only appends the suffix, so its null
        // or exception behaviour is the same.
        return getTrainingAndCollegeDate() + "上课";
    }

    public String getCourseAndTrainerDatetime() {
        String date = null;
        // The day comes from endDate, while the clock times come from startTime and endTime. When
        // endDate is today, only the time range is shown before the " 上课" suffix.
        Date endDateObj = DateTimeUtils.StringToDate(this.endDate);
        Date startTimerObj = DateTimeUtils.StringToDate(this.startTime);
        Date endTimerObj = DateTimeUtils.StringToDate(this.endTime);
        String time = DateTimeUtils.getEnShortTime(startTimerObj) + " - " + DateTimeUtils.getEnShortTime(endTimerObj);
        int numberOfDay = Math.abs(DateTimeUtils.getNumberOfDays(endDateObj, new Date()));
        if(numberOfDay != 0) {
            date = DateTimeUtils.getCnDate(endDateObj) + " " + time;
        } else {
            date = time;
        }
        date += " 上课";
        return date;
    }

    public String getPersionTrainerCourseDatetime() {
        String date = null;
        // Today is compared as formatted text. A match therefore depends on getCnDate returning
        // identical strings for the same day, and a match leaves only the time range.
        String nowDate = DateTimeUtils.getCnDate();
        Date startTimerObj = DateTimeUtils.StringToDate(this.startTime);
        Date endTimerObj = DateTimeUtils.StringToDate(this.endTime);
        String startDate = DateTimeUtils.getCnDate(startTimerObj);

        String time = DateTimeUtils.getEnShortTime(startTimerObj) + " - " + DateTimeUtils.getEnShortTime(endTimerObj);
        if(!startDate.equalsIgnoreCase(nowDate)) {
            date = startDate + " " + time;
        } else {
            date = time;
        }
        date += " 上课";
        return date;
    }

    //热门课程 个人名人 私教每小时金额
    public String getPersonalTrainerPrice() {
        // Shares StringUtils.getRmbText with getPriceText, so the hourly label and the plain price
        // always format unitPrice the same way.
        return StringUtils.getRmbText(unitPrice) + "/小时";
    }

    public String getRemainCountText() {
        return "仅剩" + remainCount + "名";
    }

    public String getRemainCountWithPointText() {
        // Prefixes the " · " separator so the text can follow another label on the same line.
        return " · " + getRemainCountText();
    }

    public String getPriceText() {
        return StringUtils.getRmbText(unitPrice);
    }
    public String getPriceWithUnitText() {
        // Wraps the already formatted price text, not the raw float, in
        // StringUtils.getRmbWithUnit.
        return StringUtils.getRmbWithUnit(getPriceText());
    }

    public String getCollegeCourseBookButtonText() {
        // Expiry is checked before seats, so an ended course that still has seats reads as ended.
        // All three button-text methods keep this order and differ only in the wording of the
        // bookable case.
        if(isExpired()) {
            return "已结束报名";
        }
        if(haveRemaining()) {
            return "报名 " + getPriceText() + "元";
        }
        return "已报满";
    }

    public String getBookButtonText() {
        if(isExpired()) {
            return "已结束报名";
        }
        if(haveRemaining()) {
            return "预约 " + getPriceText() + "元";
        }
        return "已报满";
    }

    public String getDetailBookButtonText() {
        if(isExpired()) {
            return "已结束报名";
        }
        if(haveRemaining()) {
            return "立即预约";
        }
        return "已报满";
    }

    public String getTotalNumber() {
        // A null or empty count falls back to "0", so the sentence never shows a blank number.
        return "以往合计上课人数：" + (TextUtils.isEmpty(totalSigninCount) ? "0" : totalSigninCount) + "人";
    }

    public String getDateAndTimeInterval() {
        String date;
        Date endDateObj = DateTimeUtils.StringToDate(this.endDate);
        // A missing interval adds nothing after the date, but the separating space is still
        // appended.
        date = DateTimeUtils.getCnNotYearDate(endDateObj) + " " +
                (TextUtils.isEmpty(courseTimeInterval) ? "" : courseTimeInterval);

        return date;
    }

    public String getDeadlineDateText() {
        String date;
        Date end = DateTimeUtils.StringToDate(this.endDate);
        // Formats endDate as month and day without the year, followed by the deadline suffix.
        date = DateTimeUtils.getCnNotYearDate(end) + "截止";
        return date;
    }

    public String getTrainingDeadlineText() {
        String date;
        // Uses startDate, not endDate, so this deadline is the day the training begins.
        Date end = DateTimeUtils.StringToDate(this.startDate);
        date = DateTimeUtils.getCnNotYearDate(end) + "截止";
        return date;
    }

    //是否有剩余名额
    public boolean haveRemaining() {
        return remainCount > 0;
    }

    //是否能预约
    public boolean canBook() {
        // Combines the same two checks as the button texts: bookable only when the course has not
        // ended and at least one seat remains.
        return !isExpired() && haveRemaining();
    }

    //教练ID
    public String getTrainerId() {
        // A missing trainer gives an empty string here and in the three trainer getters below, so
        // views never receive a null from the trainer being absent.
        return trainer != null ? trainer.getId() : "";
    }

    //教练头像
    public String getTrainerAvatarUrl(){
        return trainer != null ? trainer.getAvatar() : "";
    }

    //教练姓名
    public String getTrainerName() {
        return trainer != null ? trainer.getNickname() : "";
    }

    //教练描述
    public String getTrainerDescription() {
        return trainer != null ? trainer.getDescription() : "";

    }

    public List<TagInfo> getTagList() {
        // Builds a new list on each call, which is empty when tag is null or empty, so callers
        // never get null.
        List<TagInfo> list = new ArrayList<>();
        if(!TextUtils.isEmpty(tag)) {
            // Each comma-separated piece becomes one TagInfo with identical id and name. For
            // example, "yoga,hiit" gives two tags. String.split keeps empty pieces in the middle,
            // so "a,,b" gives three tags, one with an empty name.
            String[] arrays = tag.split(",");
            for(String str : arrays) {
                TagInfo obj = new TagInfo();
                obj.setId(str);
                obj.setName(str);
                list.add(obj);
            }
        }

        return list;
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor and
     * to allocate typed arrays.
     */
    public static final Creator<CoursePlanInfo> CREATOR = new Creator<CoursePlanInfo>() {
        @Override
        public CoursePlanInfo createFromParcel(Parcel source) {
            return new CoursePlanInfo(source);
        }

        @Override
        public CoursePlanInfo[] newArray(int size) {
            return new CoursePlanInfo[size];
        }
    };

    public CoursePlanInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getBaseId() {
        return baseId;
    }

    public void setBaseId(String baseId) {
        this.baseId = baseId;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getTrainerUserId() {
        return trainerUserId;
    }

    public void setTrainerUserId(String trainerUserId) {
        this.trainerUserId = trainerUserId;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPlanPeopleCount() {
        return planPeopleCount;
    }

    public void setPlanPeopleCount(int planPeopleCount) {
        this.planPeopleCount = planPeopleCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCourseTimeInterval() {
        return courseTimeInterval;
    }

    public void setCourseTimeInterval(String courseTimeInterval) {
        this.courseTimeInterval = courseTimeInterval;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isHot() {
        return isHot;
    }

    public void setHot(boolean hot) {
        isHot = hot;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRuleDescription() {
        return ruleDescription;
    }

    public void setRuleDescription(String ruleDescription) {
        this.ruleDescription = ruleDescription;
    }

    public String getTotalSigninCount() {
        return totalSigninCount;
    }

    public void setTotalSigninCount(String totalSigninCount) {
        this.totalSigninCount = totalSigninCount;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public TrainerInfo getTrainer() {
        return trainer;
    }

    public void setTrainer(TrainerInfo trainer) {
        this.trainer = trainer;
    }

    public List<CourseMemberInfo> getSignupList() {
        return signupList;
    }

    public void setSignupList(List<CourseMemberInfo> signupList) {
        this.signupList = signupList;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public void setComments(List<CommentInfo> comments) {
        this.comments = comments;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getVideosImgUrl() {
        return videosImgUrl;
    }

    public void setVideosImgUrl(String videosImgUrl) {
        this.videosImgUrl = videosImgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format. The Parcel constructor reads the same sequence
        // and types, so adding, removing or moving a field in one place without the other
        // misaligns every field read after it.
        dest.writeString(this.id);
        dest.writeString(this.courseId);
        dest.writeInt(this.type);
        dest.writeString(this.shopId);
        dest.writeString(this.shopName);
        dest.writeString(this.baseId);
        dest.writeString(this.baseName);
        dest.writeString(this.trainerUserId);
        dest.writeFloat(this.unitPrice);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.address);
        dest.writeInt(this.planPeopleCount);
        dest.writeInt(this.status);
        dest.writeString(this.courseTimeInterval);
        dest.writeString(this.courseName);
        dest.writeString(this.tag);
        // Booleans are written as one byte, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isHot ? (byte) 1 : (byte) 0);
        dest.writeInt(this.remainCount);
        dest.writeString(this.media);
        dest.writeString(this.description);
        dest.writeString(this.ruleDescription);
        dest.writeString(this.totalSigninCount);
        dest.writeString(this.info);
        // The nested trainer and the two lists are written by their own parcel code, and the
        // reader needs TrainerInfo's class loader and the element types' CREATOR objects to
        // rebuild them.
        dest.writeParcelable(this.trainer, flags);
        dest.writeTypedList(this.signupList);
        dest.writeTypedList(this.comments);
        dest.writeString(this.videosImgUrl);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected CoursePlanInfo(Parcel in) {
        this.id = in.readString();
        this.courseId = in.readString();
        this.type = in.readInt();
        this.shopId = in.readString();
        this.shopName = in.readString();
        this.baseId = in.readString();
        this.baseName = in.readString();
        this.trainerUserId = in.readString();
        this.unitPrice = in.readFloat();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.address = in.readString();
        this.planPeopleCount = in.readInt();
        this.status = in.readInt();
        this.courseTimeInterval = in.readString();
        this.courseName = in.readString();
        this.tag = in.readString();
        this.isHot = in.readByte() != 0;
        this.remainCount = in.readInt();
        this.media = in.readString();
        this.description = in.readString();
        this.ruleDescription = in.readString();
        this.totalSigninCount = in.readString();
        this.info = in.readString();
        // Reads use the same order as writeToParcel, so this must stay in step with it field for
        // field.
        this.trainer = in.readParcelable(TrainerInfo.class.getClassLoader());
        this.signupList = in.createTypedArrayList(CourseMemberInfo.CREATOR);
        this.comments = in.createTypedArrayList(CommentInfo.CREATOR);
        this.videosImgUrl = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public String getLimitShopName() {
        String shopName = this.shopName;
        // Null or empty names give an empty string before any length check.
        if(TextUtils.isEmpty(shopName)) {
            return "";
        }

        // Names accepted by RegularExpression's isLetterAndNum check keep up to 20 characters,
        // while all others are cut at 10. For example, a 12-character Chinese name becomes its
        // first 10 characters plus "...", and a 15-character alphanumeric name is returned
        // unchanged.
        if(RegularExpression.getInstance().isLetterAndNum(shopName)) {
            return shopName.length() > 20 ? (shopName.substring(0, 20) + "...") : shopName;
        }

        return shopName.length() > 10 ? (shopName.substring(0, 10) + "...") : shopName;
    }

    private String timeStatus(int hour) {
        // Hours 0 to 11 map to "上午 " and 12 to 17 to "下午 ". Everything else, including 18 to 23
        // and any negative or out-of-range value, falls through to "晚上 ". The returned text ends
        // with a space so it can sit directly before the time.
        if (hour >= 0 && hour < 6) {
            return "上午 ";
        } else if (hour >= 6 && hour < 12) {
            return "上午 ";
        } else if (hour >= 12 && hour < 18) {
            return "下午 ";
        } else {
            return "晚上 ";
        }
    }
}
