/*
 * Immutable event carrying the UserFace chosen for entry; the getter returns the same object that
 * was passed in.
 */
package com.elbevan.app.event;

import com.elbevan.app.model.UserFace;

/**
 * 选择了入场使用的人脸
 */
public class SelectUserFaceEvent {

    private final UserFace userFace;

    public SelectUserFaceEvent(UserFace userFace) {
        this.userFace = userFace;
    }

    public UserFace getUserFace() {
        return userFace;
    }
}
