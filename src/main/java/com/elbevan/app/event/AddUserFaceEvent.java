/*
 * Event object carrying only the username whose face entry was added or changed.
 */
package com.elbevan.app.event;

/**
 * 新增或修改了人脸信息
 */
public class AddUserFaceEvent {

    private final String username;

    public AddUserFaceEvent(String username) {
        this.username = username;
    }
}
