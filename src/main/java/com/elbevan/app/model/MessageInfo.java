/*
 * Models a user message with its type, read status and an extras object that holds the related
 * sport id. It also formats the send time relative to today.
 */
package com.elbevan.app.model;

import com.elbevan.app.utils.DateTimeUtils;

import java.util.Date;

/**
 * 用户消息
 */
public class MessageInfo {
    /** 约运动邀请 */
    public static final int TYPE_DATE_SPORT = 1;
    /** 运动团邀请 */
    public static final int TYPE_TEAM_SPORT = 2;

    private String id; // 消息id
    private String sendId; // 消息发送记录id，删除时用
    private int type; // 消息类型
    private String typeName; // 类型名称
    private String content; // 内容
    private int status; // 0未读 1已读
    private String createTime; // 发送时间
    private MessageExtras messageextres; // 附加信息：邀请消息为运动的id

    /**
     * 当天只显示时分，其他日期显示日期；解析不了时原样返回
     */
    public String getFriendlyDatetime() {
        Date date = DateTimeUtils.StringToDate(createTime);
        if (date != null) {
            // The day difference between now and the send date is compared as an absolute value.
            // Any nonzero difference, past or future, shows the date, and zero shows hour and
            // minute taken from the raw string.
            if (Math.abs(DateTimeUtils.getNumberOfDays(new Date(), date)) > 0) {
                return DateTimeUtils.getEnDate(date);
            } else {
                return DateTimeUtils.getFriendlyHourAndMinute(createTime);
            }
        }
        // Reached only when parsing fails, and returns the raw text, which may be null.
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getSendId() {
        return sendId;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public MessageExtras getMessageextres() {
        return messageextres;
    }

    /**
     * 消息的附加信息
     */
    public static class MessageExtras {
        private String id; // 关联的运动id

        public String getId() {
            return id;
        }
    }
}
