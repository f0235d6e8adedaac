/*
 * Translates between the English codes man and woman, the Chinese labels 男 and 女, a 1/0 flag and
 * drawable icons. isMan and isWoman test only the English codes, while getSexType and getSexStatus
 * take the Chinese labels, so each method expects its own input form.
 */
package com.elbevan.app.model;

import com.elbevan.app.R;

/**
 * 用户性别区分Model类
 */
public class SportSexInfo {
    private static final String KEY_MAN = "男";
    private static final String KEY_WOMAN = "女";
    private static final String KEY_MAN_TYPE = "man";
    private static final String KEY_WOMAN_TYPE = "woman";

    /**
     * Takes the English code and returns the Chinese label; anything else, including null, gives
     * 未知性别.
     */
    public static String getSexStr(String sex) {
        if(isMan(sex)) {
            return KEY_MAN ;
        } else if(isWoman(sex)) {
            return KEY_WOMAN ;
        } else {
            return "未知性别";
        }
    }

    /**
     * Works in the reverse direction, from Chinese label to English code, and returns an empty
     * string for unknown input.
     */
    public static String getSexType(String sex) {
        if(KEY_MAN.equalsIgnoreCase(sex)) {
            return KEY_MAN_TYPE ;
        } else if(KEY_WOMAN.equalsIgnoreCase(sex)) {
            return KEY_WOMAN_TYPE ;
        } else {
            return "";
        }
    }

    /**
     * Maps 男 to 1 and 女 to 0; any other input, null included, gives an empty string.
     */
    public static String getSexStatus(String sex) {
        if(KEY_MAN.equalsIgnoreCase(sex)) {
            return "1" ;
        } else if(KEY_WOMAN.equalsIgnoreCase(sex)) {
            return "0" ;
        } else {
            return "";
        }
    }

    public static boolean isMan(String sex) {
        return KEY_MAN_TYPE.equalsIgnoreCase(sex);
    }

    public static boolean isWoman(String sex) {
        return KEY_WOMAN_TYPE.equalsIgnoreCase(sex);
    }

    /**
     * Returns 0 for unknown input, which Android never uses as a resource id, so callers need to
     * check for 0 before using the result.
     */
    public static int getSexResourceIdNotDefault(String sex) {
        if(isMan(sex)) {
            return R.drawable.ic_sexy_male;
        } else if(isWoman(sex)) {
            return R.drawable.ic_sexy_female;
        } else {
            return 0;
        }
    }

    /**
     * Any input that is not woman, including null or blank text, gets the male icon.
     */
    public static int getSexResourceIdDefaultMan(String sex) {
        if(isWoman(sex)) {
            return R.drawable.ic_sexy_female;
        } else {
            return R.drawable.ic_sexy_male;
        }
    }
}
