/*
 * Formats one points record as a signed change amount and a timestamp.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.StringUtils;

import java.util.Date;

/**
 * 积分记录
 */
public class IntegralInfo {
    private String typeName; // 积分来源
    private float integral; // 积分变动，负数为扣减
    private String createTime; // 时间

    public String getIntegralText() {
        // Only values above zero get a plus prefix, so 5 becomes +5. Zero and negative values are
        // passed to getIntText as they are.
        return (integral > 0 ? "+" : "") + StringUtils.getIntText(integral);
    }

    /**
     * 解析不了时原样返回
     */
    public String getDatetimeText() {
        Date date = DateTimeUtils.StringToDate(createTime);
        return date == null ? createTime : DateTimeUtils.getEnLongDateTime(date);
    }

    public String getTypeName() {
        return typeName;
    }
}
