/*
 * Read-only holder for WeChat payment request parameters. There are no setters, so the values
 * arrive only by deserialization.
 */
package com.elbevan.app.model;

/**
 * 微信支付参数，由 WXApiHelper 转成 PayReq
 */
public class PayInfo {
    private String appId; // 应用id
    private String partnerId; // 商户号
    private String prepayId; // 预支付交易会话id
    private String packageValue; // 扩展字段，固定为 Sign=WXPay
    private String nonceStr; // 随机字符串
    /**
     * Stored as a string, so no numeric conversion happens here.
     */
    private String timeStamp; // 时间戳
    private String sign; // 签名

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
