/*
 * Holds income figures plus store and personal rankings. Three getters fall back from a primary
 * field to a totals field: when the primary value is exactly 0 they return the matching total
 * instead, so either source can fill the same display value.
 */
package com.elbevan.app.model;

public class TotalIncomInfo {
    private float sumPayment;  //总收益
    private int houseRank;//门店排名
    private int peopleRank;//个人排名
    private float trainerPayMent;//教练收益
    private float courseInMoney;//课程收益
    private float totalRealIncome = 0;
    private float totalTrainerCost = 0;
    private float totalCourseIncome = 0;
    private float admissionTicket = 0;

    public TotalIncomInfo() {
    }

    /**
     * For example, sumPayment 0 with totalRealIncome 120.5 gives 120.5. sumPayment 80 gives 80
     * whatever the total is, and both at 0 give 0.
     */
    public float getSumPayment() {
        //sumPayment为0时取totalRealIncome
        return sumPayment == 0 ? totalRealIncome != 0 ? totalRealIncome : sumPayment : sumPayment;
    }

    public void setSumPayment(float sumPayment) {
        this.sumPayment = sumPayment;
    }

    public int getHouseRank() {
        return houseRank;
    }

    public void setHouseRank(int houseRank) {
        this.houseRank = houseRank;
    }

    public int getPeopleRank() {
        return peopleRank;
    }


    public void setPeopleRank(int peopleRank) {
        this.peopleRank = peopleRank;
    }

    /**
     * Only an exact 0 triggers the fallback to totalTrainerCost, so a negative or tiny non-zero
     * trainerPayMent is returned as it is.
     */
    public float getTrainerPayMent() {
        //trainerPayMent为0时取totalTrainerCost
        return trainerPayMent == 0 ? totalTrainerCost != 0 ? totalTrainerCost : trainerPayMent : trainerPayMent;
    }

    public void setTrainerPayMent(float trainerPayMent) {
        this.trainerPayMent = trainerPayMent;
    }

    public float getCourseInMoney() {
        //courseInMoney为0时取totalCourseIncome
        return courseInMoney == 0 ? totalCourseIncome != 0 ? totalCourseIncome : courseInMoney : courseInMoney;
    }

    public void setCourseInMoney(float courseInMoney) {
        this.courseInMoney = courseInMoney;
    }


    /**
     * Returns the raw total with no fallback, unlike getSumPayment, which may return this value in
     * place of sumPayment.
     */
    public float getTotalRealIncome() {
        return totalRealIncome;
    }

    public void setTotalRealIncome(float totalRealIncome) {
        this.totalRealIncome = totalRealIncome;
    }

    public float getTotalTrainerCost() {
        return totalTrainerCost;
    }

    public void setTotalTrainerCost(float totalTrainerCost) {
        this.totalTrainerCost = totalTrainerCost;
    }

    public float getTotalCourseIncome() {
        return totalCourseIncome;
    }

    public void setTotalCourseIncome(float totalCourseIncome) {
        this.totalCourseIncome = totalCourseIncome;
    }

    /**
     * Has no primary counterpart, so it is returned as stored, with a default of 0.
     */
    public float getAdmissionTicket() {
        return admissionTicket;
    }

    public void setAdmissionTicket(float admissionTicket) {
        this.admissionTicket = admissionTicket;
    }
}
