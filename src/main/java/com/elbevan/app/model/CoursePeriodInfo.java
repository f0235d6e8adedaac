/*
 * Describes one bookable time slot of a course: start and end times, a price, a status string and
 * a separate paid string. It maps those strings to badge icons and to rules on whether the slot
 * can be chosen. Every comparison is a case-insensitive equalsIgnoreCase against the fixed keys,
 * so a null or unknown status never matches. Two rule sets exist: member booking allows only free
 * slots, while trainer-arranged courses also allow arrange slots and block slots whose paid value
 * is paid.
 */
package com.elbevan.app.model;

import com.google.gson.annotations.Expose;
import com.elbevan.app.R;
import com.elbevan.app.utils.DateTimeUtils;

public class CoursePeriodInfo {

    /** 空闲 */
    private static final String KEY_STATUS_FREE = "free";
    /** 繁忙，一般指有排课就是繁忙状态 */
    private static final String KEY_STATUS_BUSY = "busy";
    /** 已付款，一般指有会员付费 */
    private static final String KEY_STATUS_PAID = "paid";
    /** 过期，一般指已经过了开课时间 */
    private static final String KEY_STATUS_OVERDUE = "overdue";
    /** 开课中，已有会员预约，待上课 */
    private static final String KEY_STATUS_CREATE = "create";
    /** 教练安排课程 */
    private static final String KEY_STATUS_ARRANGE = "arrange";

    private String id;
    /** 开始时间（yyyy-MM-dd HH:mm）*/
    @Expose
    private String startTime;
    /** 结束时间（yyyy-MM-dd HH:mm）*/
    @Expose
    private String endTime;
    /** 时间段，格子上显示的开始时间（HH:mm） */
    private String period;
    /** 单价： 元／次 */
    @Expose
    private float unitPrice;
    /** free:可预约,busy:预约已满,paid:已付款,overdue:已过期 */
    private String status;
    /** 是否分开的数量 */
    private String divided;
    private boolean isChoose;
    /** 课程id */
    @Expose
    private String courseId;
    /** 俱乐部id */
    @Expose
    private String shopId;
    /** 是否已经付费 */
    private String paid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDivided() {
        return divided;
    }

    public void setDivided(String divided) {
        this.divided = divided;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    /**
     * 课程时间间隔
     * @return
     */
    public String getCourseTimeInterval() {
        // Relies on DateTimeUtils to parse the stored start and end values; slots from 09:00 to
        // 10:00 give "09:00-10:00".
        return DateTimeUtils.longDateTimeToFormatDate(startTime, "HH:mm") + "-" +
                DateTimeUtils.longDateTimeToFormatDate(endTime, "HH:mm");
    }

    /**
     * 根据当前完整状态得到一个类似图片角标状态的资源id状态显示在版面上，
     * 如果要定义为四种简易状态，只需设置资源为新的四种状态
     *
     * 空闲 free
     * 繁忙 busy
     * 已付款 paid
     * 过期（过时）overdue
     * @return
     */
    public int getCourseStatusResourceId() {
        // -1 means no badge; free, create, arrange, null and unknown statuses all fall through to
        // it. Only busy, overdue and paid statuses get an icon.
        int id = -1;
        if (KEY_STATUS_BUSY.equalsIgnoreCase(status)) {
             id = R.drawable.img_busy_orange_dark;
        } else if (KEY_STATUS_OVERDUE.equalsIgnoreCase(status)) {
            id = R.drawable.img_overdue;
        } else if (KEY_STATUS_PAID.equalsIgnoreCase(status)) {
            id = R.drawable.img_paid_red_dark;
        }
        return id;
    }

    /**
     * 不是空闲状态就不允许选择
     * @return
     */
    public boolean isInvalid() {
        // Any status other than free, null included, makes the slot unselectable for member
        // booking.
        return !KEY_STATUS_FREE.equalsIgnoreCase(status);
    }

    /**
     * 教练委托课不可选择的状态:不是free不是arrange的都是选不了的
     * @return
     */
    public boolean isTrainerInvalid() {
        // An arrange slot is selectable here but invalid under isInvalid; a null status is invalid
        // in both.
        return !KEY_STATUS_FREE.equalsIgnoreCase(status) && !KEY_STATUS_ARRANGE.equalsIgnoreCase(status);
    }

    /**
     * 教练委托课,空闲不显示标记
     * 已排课 busy
     * 已过期且已支付显示已付款标记，否则显示过期标记
     * @return
     */
    public int getTrainerCourseStatusResourceId() {
        // For overdue slots the badge depends on the paid field, not on status: a paid value of
        // paid gives the green paid badge, otherwise the overdue badge. A status of paid gets no
        // badge here, unlike in getCourseStatusResourceId.
        int id = -1;
        if (KEY_STATUS_BUSY.equalsIgnoreCase(status)) {
            id = R.drawable.img_busy_orange_dark;
        } else if (KEY_STATUS_OVERDUE.equalsIgnoreCase(status)) {
        	if(KEY_STATUS_PAID.equalsIgnoreCase(paid)){
        		id = R.drawable.img_paid_green_dark;
        	}else{
        		id = R.drawable.img_overdue;
        	}
        } 
        return id;
    }

    /**
     * 教练委托课,已支付不能编辑
     * @return
     */
    public boolean isTrainerEnable() {
        // Only a paid value of paid locks the slot; null or any other value leaves it editable.
        return !KEY_STATUS_PAID.equalsIgnoreCase(paid);
    }
}
