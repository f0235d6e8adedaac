/*
 * Holds another user's statistics (class sign-ins, coins, fan count and recommendation rank)
 * alongside the nested user record.
 */
package com.elbevan.app.model;

public class OtherUserInfo {

    /*上课次数*/
    private int courseSigninNum;
    /*金币*/
    private float coin;
    /*被关注数*/
    private int fansCount;
    private int recommendRank;
    private UserInfo user;

    /**
     * Returns 0 when the nested user is missing, so callers get a level without checking user for
     * null first.
     */
    public int getUserLevel() {
        return user == null ? 0 : user.getMemberLevel();
    }

    public int getCourseSigninNum() {
        return courseSigninNum;
    }

    public void setCourseSigninNum(int courseSigninNum) {
        this.courseSigninNum = courseSigninNum;
    }

    public float getCoin() {
        return coin;
    }

    public void setCoin(float coin) {
        this.coin = coin;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getRecommendRank() {
        return recommendRank;
    }

    public void setRecommendRank(int recommendRank) {
        this.recommendRank = recommendRank;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
