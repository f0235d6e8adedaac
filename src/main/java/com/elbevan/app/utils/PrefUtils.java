/*
 * Wraps Android SharedPreferences as two stores: the app's default preferences and a private file
 * named user_info, both opened through the APP instance. The typed setters all funnel into one
 * private writer, which picks the put call from the runtime type of the value and then applies the
 * edit. Doubles have no native slot, so they are saved as their raw long bits and turned back into
 * doubles on read, which the longitude and latitude accessors depend on. The named accessors hold
 * the key strings for the login, token, location and city values.
 */
package com.elbevan.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.elbevan.app.app.APP;

import java.util.Set;

public class PrefUtils {
    private static SharedPreferences getDefaultSp() {
        SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(APP.getInstance());
        return mSp;
    }

    private static SharedPreferences getUserInfoSp() {
        SharedPreferences mSp = APP.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return mSp;
    }

    public static void setInUserInfo(String key, Object value) {
        SharedPreferences.Editor editor = getUserInfoSp().edit();
        set(editor, key, value);
    }

    public static void setInDefault(String key, Object value) {
        SharedPreferences.Editor editor = getDefaultSp().edit();
        set(editor, key, value);
    }

    /**
     * Dispatches on the runtime type. A null value matches no branch and so reaches the exception,
     * as does any type not listed. A Set is cast unchecked, so its elements must be Strings.
     */
    private static void set(SharedPreferences.Editor editor, String key, Object value) {
        if (value instanceof String) {
            editor.putString(key, (String) value);

        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);

        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);

        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);

        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);

        } else if (value instanceof Double) {
            // Stores the exact IEEE bit pattern in a long slot, so the value must be read back
            // with getLong followed by getDouble, not with getFloat or getString.
            editor.putLong(key, Double.doubleToLongBits((Double) value));

        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);

        } else {
            throw new IllegalArgumentException(String.format(
                    "Type of value unsupported key=%s, value=%s", key, value));
        }

        // apply updates the in-memory map at once and writes to disk in the background, so a read
        // made right after this call already sees the new value.
        editor.apply();
    }

    /**
     * 清除所有用户信息
     */
    public static void clearAllUserInfo() {
        // Empties only the user_info file. The default preferences keep all their keys.
        getUserInfoSp().edit().clear().apply();
    }

    /**
     * 根据key清除某个值
     *
     * @param key
     */
    public static void clearKey(String spName, String key) {
        SharedPreferences mSp = APP.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
        mSp.edit().remove(key).apply();
    }

    public static void clearKey(String key) {
        getDefaultSp().edit().remove(key).apply();
    }

    public static double getDouble(long longValue) {
        return Double.longBitsToDouble(longValue);
    }

    /**
     * 用户登录手机号
     *
     * @return
     */
    public static String getLoginPhone() {
        return getDefaultSp().getString("key_login_phone", "");
    }

    public static void setLoginPhone(String loginPhone) {
        setInUserInfo("key_login_phone", loginPhone);
    }

    /**
     * 登录密码
     *
     * @return
     */
    public static String getLoginPassword() {
        return getDefaultSp().getString("key_login_password", "");
    }

    /**
     * 访问密匙
     *
     * @return
     */
    public static String getAccessToken() {
        return getUserInfoSp().getString("key_access_token", "");
    }

    public static void setAccessToken(String access_token) {
        setInUserInfo("key_access_token", access_token);
    }

    public static double getLongitude() {
        // An absent key yields 0 bits, which decodes to 0.0, so an unset location reads as 0.0.
        long lLongit = getDefaultSp().getLong("key_current_longitude", 0);
        double result_longitude = getDouble(lLongit);
        return result_longitude;
    }

    public static void setLongitude(double newLongit) {
        setInDefault("key_current_longitude", newLongit);
    }

    public static double getLatitude() {
        long lLatit = getDefaultSp().getLong("key_current_latitude", 0);
        double result_latitude = getDouble(lLatit);
        return result_latitude;
    }

    public static void setLatitude(double newLatit) {
        setInDefault("key_current_latitude", newLatit);
    }

    public static String getCurrentCity() {
        return getUserInfoSp().getString("key_current_city_name", "");
    }

    public static void setCurrentCity(String cityName) {
        // Null and empty names both store an empty string, which matches the getter's default.
        String value = "";
        if (!TextUtils.isEmpty(cityName)) {
            value = cityName;
        }
        setInUserInfo("key_current_city_name", value);
    }
}
