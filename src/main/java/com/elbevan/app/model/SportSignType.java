/*
 * Recognizes scanned or shared strings by substring: two sign-in path markers and two share-link
 * prefixes. It can also pull the id out of a share link.
 */
package com.elbevan.app.model;

/**
  * 签到的类型model
  */
public class SportSignType {
    //运动团签到
    private final static String KEY_TEAM_SPORT = "sign/teamSport";
    //约运动签到
    private final static String KEY_DATE_SPORT = "sign/dateSport";
    //运动团分享
    private final static String KEY_TEAM_SHARE = "elbevan://teamSport?id=";
    //约运动分享
    private final static String KEY_DATE_SHARE = "elbevan://dateSport?id=";

    public static boolean isTeamSportSign(String paramStr) {
        // Matches the marker anywhere in the input; a null paramStr throws a NullPointerException.
        return paramStr.contains(KEY_TEAM_SPORT);
    }

    public static boolean isDateSportSign(String paramStr) {
        return paramStr.contains(KEY_DATE_SPORT);
    }

    public static boolean isTeamSportShare(String paramStr) {
        return paramStr.contains(KEY_TEAM_SHARE);
    }

    public static boolean isDateSportShare(String paramStr) {
        return paramStr.contains(KEY_DATE_SHARE);
    }

    public static String teamSportId(String paramStr) {
        if(isTeamSportShare(paramStr)) {
            String[] mParams = paramStr.split("id=");
            if(mParams.length>1) {
                return mParams[1];
            }
        }
        return "";
    }

    /**
     * Does the same extraction for appointment-sport share links.
     */
    public static String dateSportId(String paramStr) {
        if(isDateSportShare(paramStr)) {
            String[] mParams = paramStr.split("id=");
            if(mParams.length>1) {
                return mParams[1];
            }
        }
        return "";
    }

}
