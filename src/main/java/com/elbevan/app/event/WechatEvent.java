/*
 * WeChat callback event; the no-argument constructor leaves paySuccess at Java's default false, so
 * only pay results set it.
 */
package com.elbevan.app.event;

/**
 * 微信回调结果：登录/绑定完成时不带结果，支付完成时带是否成功
 */
public class WechatEvent {

    private boolean paySuccess;

    public WechatEvent() {
    }

    public WechatEvent(boolean paySuccess) {
        this.paySuccess = paySuccess;
    }

    public boolean isPaySuccess() {
        return paySuccess;
    }
}
