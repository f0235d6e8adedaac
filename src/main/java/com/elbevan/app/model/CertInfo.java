/*
 * Holds a certificate's number and the URLs of its pictures.
 */
package com.elbevan.app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动学院证书
 */
public class CertInfo {
    private String certificateCode; // 证书编号
    /**
     * Initialized empty, so a freshly built instance returns an empty list rather than null.
     */
    private List<String> certificatePictures = new ArrayList<>(); // 证书图片url

    public String getCertificateCode() {
        return certificateCode;
    }

    public List<String> getCertificatePictures() {
        return certificatePictures;
    }
}
