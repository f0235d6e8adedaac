/*
 * Carries an order id together with payment data for two channels: WeChat data as a structured
 * PayInfo object and Alipay data as a single string. It has no logic beyond getters and setters.
 */
package com.elbevan.app.model;

public class PayOrderInfo {
    private String order_id;
    private PayInfo wechatPaymentInfo;
    private String alipayPaymentInfo;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public PayInfo getWechatPaymentInfo() {
        return wechatPaymentInfo;
    }

    public void setWechatPaymentInfo(PayInfo wechatPaymentInfo) {
        this.wechatPaymentInfo = wechatPaymentInfo;
    }

    public String getAlipayPaymentInfo() {
        return alipayPaymentInfo;
    }

    public void setAlipayPaymentInfo(String alipayPaymentInfo) {
        this.alipayPaymentInfo = alipayPaymentInfo;
    }
}
