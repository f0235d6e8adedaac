/*
 * Holds the members of a sign-in list split into two groups: those who have signed in and those
 * who have not.
 */
package com.elbevan.app.model;

import java.util.ArrayList;
import java.util.List;

/**
  * 签到名单列表model类
  */
public class SportSignListInfo {

    private List<SportJoinMemberInfo> signedUser;
    private List<SportJoinMemberInfo> unSignUser;

    /**
     * Both lists start empty rather than null, so the getters return empty lists until a setter
     * replaces them. The setters store the given list as is, including null.
     */
    public SportSignListInfo() {
        signedUser = new ArrayList<>();
        unSignUser = new ArrayList<>();
    }

    public List<SportJoinMemberInfo> getSignedUser() {
        return signedUser;
    }

    public void setSignedUser(List<SportJoinMemberInfo> signedUser) {
        this.signedUser = signedUser;
    }

    public List<SportJoinMemberInfo> getUnSignUser() {
        return unSignUser;
    }

    public void setUnSignUser(List<SportJoinMemberInfo> unSignUser) {
        this.unSignUser = unSignUser;
    }
}
