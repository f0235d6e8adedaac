/*
 * Gives static read, write and delete access to any named SharedPreferences file, opened in
 * private mode through the APP instance on every call. The single public writer routes a value by
 * its runtime type to one of five private typed setters. Each setter opens the file, puts one key
 * and applies the edit. The getters return the caller's default when the key is absent, and the
 * file name is chosen by the caller on each call.
 */
package com.elbevan.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbevan.app.app.APP;

public class PreferencesUtils {

    /**
     * The value is first turned into text with String.valueOf and then parsed back into its own
     * type, so each branch writes what the caller passed: an Integer 5 becomes "5" and then 5
     * again. Types with no branch, such as Double or Set, are dropped with no write and no error.
     * So is null, which becomes "null" and then fails every instanceof test.
     */
    public static void setData(String fileName, String key, Object data) {

        String value=String.valueOf(data);
        if (data instanceof String) {
            setString(fileName, key, value);
        } else if (data instanceof Boolean) {
            setBoolean(fileName, key, Boolean.valueOf(value));
        } else if (data instanceof Integer) {
            setInteger(fileName, key, Integer.valueOf(value));
        } else if (data instanceof Long) {
            setLong(fileName, key, Long.valueOf(value));
        } else if (data instanceof Float) {
            setFloat(fileName, key, Float.valueOf(value));
        }
    }


    private static void setString(String fileName, String key, String value){
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply commits to memory at once and to disk in the background, and it reports no result
        // back to the caller.
        editor.apply();
    }

    private static void setBoolean(String fileName, String key, boolean value){
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private static void setInteger(String fileName, String key, int value){
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private static void setLong(String fileName, String key, long value){
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    private static void setFloat(String fileName, String key, float value){
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.apply();
    }


    // get
    public static String getString(String fileName, String key, String defValue) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Returns defValue when the key is missing. If the key holds a different type,
        // SharedPreferences throws a ClassCastException instead.
        return preferences.getString(key, defValue);
    }

    public static boolean getBoolean(String fileName, String key, boolean defValue) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static int getInteger(String fileName, String key, int defValue) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public static long getLong(String fileName, String key, long defValue) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defValue);
    }

    public static float getFloat(String fileName, String key, float defValue) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defValue);
    }


    // 删除单个数据
    public static void clearByKey(String fileName, String key) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        // Removing a key that is not present leaves the file unchanged.
        editor.apply();
    }

    // 删除所有数据
    public static void clearAll(String fileName) {
        SharedPreferences preferences = APP.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // clear drops every key in this one file only. Other preference files are untouched.
        editor.clear();
        editor.apply();
    }

}
