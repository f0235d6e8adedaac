/*
 * Holds the sign-in QR code content returned for a sport.
 */
package com.elbevan.app.model;

/**
 * 运动签到二维码
 */
public class SportQrCodeInfo {
    private String qrCode; // 二维码内容

    public String getQrCode() {
        return qrCode;
    }
}
