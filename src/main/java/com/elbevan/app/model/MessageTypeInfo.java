/*
 * Builds the fixed list of message categories from two parallel arrays and later fills in each
 * entry's unread count by position.
 */
package com.elbevan.app.model;

import java.util.ArrayList;
import java.util.List;

public class MessageTypeInfo {
    /**
     * Parallel to TYPE_NAME by index; createList loops over the length of this array, so TYPE_NAME
     * must be at least as long.
     */
    private static final String[] TYPE_ID = new String[]{"4", "5", "6"};

    private static final String[] TYPE_NAME = {"系统消息", "课程提醒", "店铺消息"};

    /**
     * Private, so instances come only from createList.
     */
    private MessageTypeInfo() {
    }

    public static List<MessageTypeInfo> createList() {
        List<MessageTypeInfo> list = new ArrayList<>();
        for (int i = 0; i < TYPE_ID.length; i++) {
            MessageTypeInfo info = new MessageTypeInfo();
            info.setId(TYPE_ID[i]);
            info.setName(TYPE_NAME[i]);
            list.add(info);
        }
        return list;
    }

    /**
     * Position decides, not id: index 0 receives systemUnReadNum and every later entry receives
     * courseCount, so in the list from createList the second and third entries get the same count.
     * An empty list is left unchanged and a null list throws.
     */
    public static void setUnreadNum(int systemUnReadNum, int courseCount, List<MessageTypeInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                list.get(i).setUnreadNum(systemUnReadNum);
            } else {
                list.get(i).setUnreadNum(courseCount);
            }

        }
    }


    private String id;
    private String name;

    private int unreadNum;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
