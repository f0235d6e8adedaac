/*
 * Plain bean for a real-name verification submission, holding the name, the ID number, the two ID
 * photo URLs and the certificate picture URLs, each with a getter and a setter.
 */
package com.elbevan.app.model;

import java.util.List;

/**
 * 实名认证信息，以JSON提交
 */
public class AuthInfo {
    private String realName; // 真实姓名
    private String idCardNumber; // 身份证号
    private String idCardPositive; // 身份证正面照url
    private String idCardReverse; // 身份证反面照url
    /**
     * Starts null, not empty; the setter stores the given list object itself, so later changes to
     * that list show up here.
     */
    private List<String> certificatePictures; // 证书照片url

    public AuthInfo() {
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public String getIdCardPositive() {
        return idCardPositive;
    }

    public void setIdCardPositive(String idCardPositive) {
        this.idCardPositive = idCardPositive;
    }

    public String getIdCardReverse() {
        return idCardReverse;
    }

    public void setIdCardReverse(String idCardReverse) {
        this.idCardReverse = idCardReverse;
    }

    public List<String> getCertificatePictures() {
        return certificatePictures;
    }

    public void setCertificatePictures(List<String> certificatePictures) {
        this.certificatePictures = certificatePictures;
    }
}
