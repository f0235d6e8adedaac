/*
 * Carries the payment and sign-in state of one appointment-sport booking, along with a payment
 * package for each channel. The WeChat package is a structured PayInfo and the Alipay one is a
 * plain string. isPaySuccess is the only value derived from the fields.
 */
package com.elbevan.app.model;

/**
 * 约运动支付Model类
 */
public class SportPaymentInfo {
    //约运动支付状况
    private String paymentStatus;
    //约运动报名时间
    private String signUpTime;
    //约运动签到状况
    private String signInStatus;
    //约运动签到时间
    private String signInTime;
    //约运动状态
    private String status;
    //微信支付包
    private PayInfo wechatPaymentInfo;
    //阿里支付包
    private String alipayPaymentInfo;

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getSignUpTime() {
        return signUpTime;
    }

    public void setSignUpTime(String signUpTime) {
        this.signUpTime = signUpTime;
    }

    public String getSignInStatus() {
        return signInStatus;
    }

    public void setSignInStatus(String signInStatus) {
        this.signInStatus = signInStatus;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(String signInTime) {
        this.signInTime = signInTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The two channels use different shapes, so code that reads the package has to pick the getter
     * that matches the chosen channel.
     */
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

    /**
     * 判断是否付款成功
     * @return
     */
    public boolean isPaySuccess() {
        // The constant is the receiver of equalsIgnoreCase, so a null or unset paymentStatus
        // yields false instead of throwing. Any status other than HAS_PAY, in any letter case,
        // also counts as not paid.
        return "HAS_PAY".equalsIgnoreCase(paymentStatus);
    }


}
