/*
 * Normalises a city name by trimming it and removing one trailing 市.
 */
package com.elbevan.app.utils;

import android.text.TextUtils;

/**
 * 城市名称处理
 */
public class CityNameUtils {

    /**
     * 去掉首尾空白和末尾的"市"，例如 "佛山市" 得 "佛山"。null 得 ""
     */
    public static String getCityNameTrim(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return "";
        }
        String name = cityName.trim();
        // Requiring a length above 1 keeps a bare "市" as it is; at most one trailing character is
        // removed, and all-blank input trims to "".
        if (name.length() > 1 && name.endsWith("市")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }
}
