package com.elbevan.app.model;

/**
 * 约运动限制条件（getLimit 的结果，app 不读取其中的值）
 */
public class SportLimitInfo {
}
