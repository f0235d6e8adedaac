/*
 * Carries a generic paged list (page plus a list of T) alongside extra values: unread message
 * counts, income and cost totals, ranks held in sumMap, and profile data such as avatar, nickname,
 * follow and fan counts, level and sex. The income text getters prefer the matching value in
 * sumMap and fall back to the flat float field only when that value is zero. The rank getters read
 * sumMap alone and show a dash when it is missing or not positive. getVipsResourceId and
 * getSexResourceId map level and sex to drawable ids.
 */
package com.elbevan.app.model;

import com.elbevan.app.R;
import com.elbevan.app.utils.StringUtils;

import java.util.List;

public class ListData<T> {

    /**
     * These counters and totals start at 0 explicitly, the same as Java's default for int and
     * float fields.
     */
    private int systemUnread = 0;

    private int courseUnread = 0;

    private float totalRealIncome = 0;

    private float totalTrainerCost = 0;

    private float totalCourseIncome = 0;

    private float admissionTicket = 0;

    private int experienceCards;

    private float groupCourseIncome;

    private float personalIncome;

    private float campIncome;

    private int total;

    private int calorie;

    private int day;

    private int unReadNum;

    private String avatar;

    private String nickName;

    private int followCount;

    private int fansCount;

    private String age;

    private int level;

    private String sex;//0女，1男


    /**
     * Paging data and the items of this page; neither has an initializer, so both are null until
     * set.
     */
    private PageInfo page;

    private List<T> list;

    private boolean isFollow;

    /**
     * Aggregated totals and ranks; may be null, and each of the six derived text getters checks
     * for null before reading it.
     */
    private TotalIncomInfo sumMap;

    /**
     * Level is compared as its decimal string, which is the same as matching the ints 1 to 6. Any
     * other level, such as 0, 7 or a negative value, returns 0, which Android never assigns to a
     * resource.
     */
    public int getVipsResourceId() {
        String tag = String.valueOf(level);
        if ("1".equals(tag)) {
            return R.drawable.tag_vip1;
        } else if ("2".equals(tag)) {
            return R.drawable.tag_vip2;
        } else if ("3".equals(tag)) {
            return R.drawable.tag_vip3;
        } else if ("4".equals(tag)) {
            return R.drawable.tag_vip4;
        } else if ("5".equals(tag)) {
            return R.drawable.tag_vip5;
        } else if ("6".equals(tag)) {
            return R.drawable.tag_vip6;
        }
        return 0;
    }

    /**
     * Concatenating with an empty string turns a null sex into the text null, so no exception
     * occurs. Only "1" selects the male icon; "0", null and any other value all select the female
     * icon.
     */
    public int getSexResourceId() {
        String sexTag = sex + "";
        if ("0".equals(sexTag)) {
            return R.drawable.ic_sexy_female;
        } else if ("1".equals(sexTag)) {
            return R.drawable.ic_sexy_male;
        }
        return R.drawable.ic_sexy_female;
    }

    /**
     * A nonzero sumPayment always wins. The flat totalRealIncome is used only when sumMap is null
     * or reports exactly 0: with sumMap null and totalRealIncome 88.5 the text shows 88.5, while
     * sumPayment 20 with totalRealIncome 88.5 shows 20. When both are zero, 0 is formatted.
     */
    public String getTotalIncomeText() {
        float sumPayment = sumMap == null ? 0 : sumMap.getSumPayment();
        if (sumPayment == 0 && totalRealIncome != 0) {
            sumPayment = totalRealIncome;
        }
        return StringUtils.getRmbWithUnit(sumPayment);
    }

    /**
     * A rank of 0 or below, or no sumMap at all, shows a dash; a rank of 3 shows 3.
     */
    public String getCourseRankText() {
        int houseRank = sumMap == null ? 0 : sumMap.getHouseRank();
        if (houseRank <= 0) {
            return "-";
        }
        return houseRank + "";
    }

    public String getStudentRankText() {
        int peopleRank = sumMap == null ? 0 : sumMap.getPeopleRank();
        if (peopleRank <= 0) {
            return "-";
        }
        return peopleRank + "";
    }

    /**
     * Same zero fallback as getTotalIncomeText, using trainerPayMent and totalTrainerCost.
     */
    public String getTrainerExpenditureText() {
        float trainerPayMent = sumMap == null ? 0 : sumMap.getTrainerPayMent();
        if (trainerPayMent == 0 && totalTrainerCost != 0) {
            trainerPayMent = totalTrainerCost;
        }
        return StringUtils.getRmbWithUnit(trainerPayMent);
    }

    /**
     * Same zero fallback, using courseInMoney and totalCourseIncome.
     */
    public String getCourseInComeText() {
        float courseInMoney = sumMap == null ? 0 : sumMap.getCourseInMoney();
        if (courseInMoney == 0 && totalCourseIncome != 0) {
            courseInMoney = totalCourseIncome;
        }
        return StringUtils.getRmbWithUnit(courseInMoney);
    }

    /**
     * Same zero fallback, using the admissionTicket value in sumMap and then the flat
     * admissionTicket field.
     */
    public String getTracketInComeText() {
        float money = sumMap == null ? 0 : sumMap.getAdmissionTicket();
        if (money == 0 && admissionTicket != 0) {
            money = admissionTicket;
        }
        return StringUtils.getRmbWithUnit(money);
    }

    public PageInfo getPage() {
        return page;
    }

    public void setPage(PageInfo page) {
        this.page = page;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
    }

    public TotalIncomInfo getSumMap() {
        return sumMap;
    }

    public void setSumMap(TotalIncomInfo sumMap) {
        this.sumMap = sumMap;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getSystemUnread() {
        return systemUnread;
    }

    public void setSystemUnread(int systemUnread) {
        this.systemUnread = systemUnread;
    }

    public int getCourseUnread() {
        return courseUnread;
    }

    public void setCourseUnread(int courseUnread) {
        this.courseUnread = courseUnread;
    }

    public float getAdmissionTicket() {
        return admissionTicket;
    }

    public void setAdmissionTicket(float admissionTicket) {
        this.admissionTicket = admissionTicket;
    }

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

    public int getExperienceCards() {
        return experienceCards;
    }

    public void setExperienceCards(int experienceCards) {
        this.experienceCards = experienceCards;
    }

    public float getGroupCourseIncome() {
        return groupCourseIncome;
    }

    public void setGroupCourseIncome(float groupCourseIncome) {
        this.groupCourseIncome = groupCourseIncome;
    }

    public float getPersonalIncome() {
        return personalIncome;
    }

    public void setPersonalIncome(float personalIncome) {
        this.personalIncome = personalIncome;
    }

    public float getCampIncome() {
        return campIncome;
    }

    public void setCampIncome(float campIncome) {
        this.campIncome = campIncome;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
