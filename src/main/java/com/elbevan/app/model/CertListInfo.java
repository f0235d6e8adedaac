/*
 * Wraps the user list and certificate list returned together for certificate screens.
 */
package com.elbevan.app.model;

import java.util.ArrayList;
import java.util.List;

public class CertListInfo {

    /**
     * Both lists start empty, so the getters return non-null lists unless a setter is given null.
     */
    private List<CertUserInfo> userList=new ArrayList<>();
    private List<CertInfo> certificates=new ArrayList<>();

    public List<CertUserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<CertUserInfo> userList) {
        this.userList = userList;
    }

    public List<CertInfo> getCertificates() {
        return certificates;
    }

    public void setCertificates(List<CertInfo> certificates) {
        this.certificates = certificates;
    }
}
