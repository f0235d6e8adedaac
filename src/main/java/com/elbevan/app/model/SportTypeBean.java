/*
 * Converts sport type codes between the upper-case names, the Chinese display names and the
 * numbers 1 to 3.
 */
package com.elbevan.app.model;

/**
   * 运动类型Model类
   */
public class SportTypeBean {
    //跑步
    public static final String TYPE_RUNNING = "RUNNING";
    //健走
    public static final String TYPE_WALKING = "WALKING";
    //骑行
    public static final String TYPE_CYCLING = "CYCLING";

    /**
     * The comparison ignores case, so running also matches; unknown input or null returns 未知.
     */
    public static String getSportTypeName(String type) {
        if(TYPE_RUNNING.equalsIgnoreCase(type)) {
            return "跑步";
        } else if(TYPE_WALKING.equalsIgnoreCase(type)) {
            return "健走";
        } else if(TYPE_CYCLING.equalsIgnoreCase(type)) {
            return "骑行";
        } else {
            return "未知";
        }
    }

    /**
     * RUNNING, WALKING and CYCLING map to 1, 2 and 3; anything else, null included, maps to -1.
     */
    public static int getSportTypeStatus(String type) {
        if(TYPE_RUNNING.equalsIgnoreCase(type)) {
            return 1;
        } else if(TYPE_WALKING.equalsIgnoreCase(type)) {
            return 2;
        } else if(TYPE_CYCLING.equalsIgnoreCase(type)) {
            return 3;
        } else {
            return -1;
        }
    }


    /**
     * This int overload returns the upper-case code, not a Chinese name: for example, 2 gives
     * WALKING, and any value outside 1 to 3 gives an empty string.
     */
    public static String getSportTypeName(int type) {
        if(type==1) {
            return TYPE_RUNNING;
        } else if(type==2) {
            return TYPE_WALKING;
        } else if(type==3) {
            return TYPE_CYCLING;
        } else {
            return "";
        }
    }
}
