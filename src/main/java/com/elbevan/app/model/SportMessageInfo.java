/*
 * Scrolling home-page message that builds styled text with the user name coloured ahead of the
 * content.
 */
package com.elbevan.app.model;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 首页滚动消息；itemType 决定点击后打开的列表
 */
public class SportMessageInfo {
    private int itemType; // 0团课 1训练营 2私教 5运动学院
    private String name; // 用户名
    private String content; // 消息内容

    /**
     * 用户名标红，后接消息内容
     */
    public SpannableString getContentSpan() {
        // A trailing space separates the name from the content, and the colour span covers both
        // name and space. Name "ab" with content "cd" gives "ab cd" with its first 3 characters
        // coloured, and an empty name gets no span.
        String userName = TextUtils.isEmpty(name) ? "" : name + " ";
        SpannableString span = new SpannableString(userName + (content == null ? "" : content));
        if (userName.length() > 0) {
            span.setSpan(new ForegroundColorSpan(Color.parseColor("#eb4746")), 0, userName.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public int getItemType() {
        return itemType;
    }
}
