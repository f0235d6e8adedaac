/*
 * Models one store income entry that can be filled from either of two field sets, a snake_case set
 * and a camelCase set with different names for the same facts. Each display getter picks one
 * source per value and falls back to the other when the first is empty or zero, then adds a
 * Chinese label. Dates are parsed and formatted through DateTimeUtils and amounts through
 * StringUtils. The plain getters return each raw field, except for the name and course-name
 * getters, which also fall back to title.
 */
package com.elbevan.app.model;

import android.text.TextUtils;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.StringUtils;

/**
  * 门店收益Model类
  */
public class StoreIncomeInfo {
    //名称
    private String name;
    //开始时间
    private String start_time;
    //结束时间
    private String end_time;
    //课程时间段
    private String courseTimeInterval;
    //课程名称
    private String courseName;
    //消费金额
    private float payment;
    //应得金额
    private float realIncome;
    //教练费用
    private float trainerCost;
    //签到人数
    private int signNum;
    //VIP人数
    private int vipNum;
    //体验卡人数
    private int cardNum;
    //支付人数
    private int paidNum;

    //课程开始时间
    private String startTime;
    //课程结束时间
    private String endTime;
    //课程标题
    private String title;
    //签到人数
    private int signinCount;
    //课程收益
    private float courseIncome;
    //体验卡人数
    private int cardSignupCount;
    //报名人数
    private int signupCount;

    /**
     * Prefers start_time and falls back to startTime when it is empty. If no interval was given
     * and a start exists, the interval is built from the short start and end times, joined by a
     * dash. With no start at all, only the label is returned.
     */
    public String getCourseDatetime() {
        String start = start_time;
        String interval = courseTimeInterval;
        if(TextUtils.isEmpty(start)){
            start = startTime;
        }
        // end_time is preferred, and endTime is used only when it is empty or null.
        String end = TextUtils.isEmpty(end_time) ? endTime : end_time;
        // The interval is derived only when a start exists, because the date part below needs the
        // start as well.
        if(TextUtils.isEmpty(interval)&&!TextUtils.isEmpty(start)){
            interval = DateTimeUtils.getEnShortTime(DateTimeUtils.StringToDate(start))+"-"+DateTimeUtils.getEnShortTime(DateTimeUtils.StringToDate(end));
        }
        if(!TextUtils.isEmpty(start)){
            // The date part comes from the start, not the end, followed by a space and the
            // interval.
            return "上课时间："+ DateTimeUtils.getCnDate(DateTimeUtils.StringToDate(start))+" "+interval;
        }
        return "上课时间：";
    }

    public String getIncomeText() {
        // payment is used unless it is exactly 0, in which case realIncome is used; courseIncome
        // is not read here. Only positive amounts get a plus sign: for example, payment 0 and
        // realIncome 12.5 gives + followed by the RMB text for 12.5, while 0 or a negative amount
        // gets no prefix.
        float income = (payment == 0) ? realIncome : payment;
        return (income>0? "+":"") +StringUtils.getRmbText(income);
    }

    public String getPriceText() {
        // Trainer cost uses the RMB format that includes a unit, and it has no sign prefix.
        return "教练费用："+ StringUtils.getRmbWithUnit(trainerCost);
    }

    public String getSignNumberText() {
        // signinCount is used unless it is 0, in which case signNum is used. A real zero in
        // signinCount therefore shows signNum instead.
        int signNumber = (signinCount == 0) ? signNum : signinCount;
        return "签到人数："+signNumber;
    }

    public String getCardNumberText() {
        // The same zero fallback applies: cardSignupCount is used first, then cardNum.
        int cardNumber = (cardSignupCount == 0) ? cardNum : cardSignupCount;
        return "体验卡人数："+cardNumber;
    }

    public String getVipCardNumberText() {

        // The VIP count has only one source field, so there is no fallback.
        return "VIP人数："+vipNum;
    }

    public String getPayNumberText() {
        // The paid count prefers signupCount and falls back to paidNum when signupCount is 0.
        int signNumber = (signupCount == 0) ? paidNum : signupCount;
        return "支付人数："+signNumber;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCourseTimeInterval() {
        return courseTimeInterval;
    }

    public void setCourseTimeInterval(String courseTimeInterval) {
        this.courseTimeInterval = courseTimeInterval;
    }

    public String getCourseName() {
        // Returns title when courseName is null or empty, in the same way that getName does for
        // name.
        return TextUtils.isEmpty(courseName)?title:courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /**
     * 如果名字为空，则使用title替代
     * @return
     */
    public String getName() {
        return TextUtils.isEmpty(name)?title:name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPayment() {
        return payment;
    }

    public void setPayment(float payment) {
        this.payment = payment;
    }

    public float getTrainerCost() {
        return trainerCost;
    }

    public void setTrainerCost(float trainerCost) {
        this.trainerCost = trainerCost;
    }

    public int getSigninCount() {
        return signinCount;
    }

    public void setSigninCount(int signinCount) {
        this.signinCount = signinCount;
    }

    public int getCardSignupCount() {
        return cardSignupCount;
    }

    public void setCardSignupCount(int cardSignupCount) {
        this.cardSignupCount = cardSignupCount;
    }

    public int getSignupCount() {
        return signupCount;
    }

    public void setSignupCount(int signupCount) {
        this.signupCount = signupCount;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getCourseIncome() {
        return courseIncome;
    }

    public void setCourseIncome(float courseIncome) {
        this.courseIncome = courseIncome;
    }

    public float getRealIncome() {
        return realIncome;
    }

    public void setRealIncome(float realIncome) {
        this.realIncome = realIncome;
    }

    public int getSignNum() {
        return signNum;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    public int getCardNum() {
        return cardNum;
    }

    public void setCardNum(int cardNum) {
        this.cardNum = cardNum;
    }

    public int getPaidNum() {
        return paidNum;
    }

    public void setPaidNum(int paidNum) {
        this.paidNum = paidNum;
    }

    public int getVipNum() {
        return vipNum;
    }

    public void setVipNum(int vipNum) {
        this.vipNum = vipNum;
    }
}
