/*
 * Adds to the joined-member model a name getter that hides missing names.
 */
package com.elbevan.app.model;

import android.text.TextUtils;

/**
  * 推荐用户信息
  */
public class SportRecommendUserInfo extends SportJoinMemberInfo {

    /**
     * 获取名字，为空或为"null"时返回空字符串
     * @return
     */
    public String getNameWithNotNull() {
        String inputName = getName();
        // The literal text null, in any letter case, is treated the same as an empty name.
        if(TextUtils.isEmpty(inputName) || inputName.equalsIgnoreCase("null")) {
            return "";
        }
        return inputName;
    }
}
