package com.elbevan.app.model;

import com.elbevan.app.utils.DateTimeUtils;
import com.elbevan.app.utils.StringUtils;

import java.util.Date;

/**
 * 余额交易记录
 */
public class TransactionInfo {
    private String sourceTypeName; // 交易类型
    private float price; // 金额，负数为支出
    private String createTime; // 时间

    public String getPriceText() {
        return (price > 0 ? "+" : "") + StringUtils.getRmbText(price);
    }

    /**
     * 解析不了时原样返回
     */
    public String getDatetimeText() {
        Date date = DateTimeUtils.StringToDate(createTime);
        return date == null ? createTime : DateTimeUtils.getEnLongDateTime(date);
    }

    public String getSourceTypeName() {
        return sourceTypeName;
    }
}
