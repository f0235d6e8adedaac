/*
 * Readies server HTML for a phone WebView: fragments are wrapped in a page sized to the screen
 * width with images capped at that width, and title tags can be removed.
 */
package com.elbevan.app.utils;

import android.text.TextUtils;

/**
 * Prepares HTML text from the server for display on the phone.
 */
public class HTMLUtils {

    private static final String HEAD = "<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=0\">"
            + "<style>img{max-width:100%;height:auto;}</style></head><body>";
    private static final String FOOT = "</body></html>";

    /**
     * 把HTML片段包成适配手机屏幕的完整页面（视口宽度为屏幕宽，图片不超过屏宽）。已是完整页面的原样返回，空内容返回""
     */
    public static String fixPhoneForHTML(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // Case and leading spaces are ignored, so " <HTML>" counts as a full page.
        if (html.trim().toLowerCase().startsWith("<html")) {
            return html;
        }
        return HEAD + html + FOOT;
    }

    /**
     * 去掉 &lt;title&gt; 标签及其内容，避免标题被当成正文显示。null 返回""
     */
    public static String ignoreTitleTag(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // (?is) ignores case and lets a title span lines; the lazy .*? stops at the first
        // </title>, so each title is removed separately.
        return html.replaceAll("(?is)<title[^>]*>.*?</title>", "");
    }
}
