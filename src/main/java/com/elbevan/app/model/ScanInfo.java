/*
 * Builds and parses small JSON payloads of the form {"type":N,"id":"..."} for a member, trainer,
 * store, course, private lesson or base training. Each static builder joins one type constant with
 * an id string. create uses Gson to turn a scanned payload back into an instance, and it is the
 * only way for outside code to obtain one.
 */
package com.elbevan.app.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class ScanInfo {

    /*二维码类型*/
    private static final int TYPE_MEMBER = 0;
    private static final int TYPE_TRAINER = 1;
    public static final int TYPE_STORE = 2;
    public static final int TYPE_COURSE = 3;
    public static final int TYPE_PERSONAL_TRAINER = 4;//私教
    public static final int TYPE_TRAINING = 5;//基地训练
    private int type;
    private String id;
    private String deviceId;

    /**
     * Private so outside code cannot build an empty instance; Gson still creates instances through
     * this no-argument constructor when parsing.
     */
    private ScanInfo() {

    }

    /**
     * For example, an id of 42 gives {"type":0,"id":"42"}. The id is inserted as given, and the
     * other builders differ only in the type constant.
     */
    public static String getUserIdJson(String userId) {
        String json = "{\"type\":" + TYPE_MEMBER + ",\"id\":\"" + userId + "\"}";
        return json;
    }

    public static String getTrainerIdJson(String coachId) {
        String json = "{\"type\":" + TYPE_TRAINER + ",\"id\":\"" + coachId + "\"}";
        return json;
    }

    public static String getStoreIdJson(String storeId) {
        String json = "{\"type\":" + TYPE_STORE + ",\"id\":\"" + storeId + "\"}";
        return json;
    }

    public static String getCourseJson(String courseId) {
        String json = "{\"type\":" + TYPE_COURSE + ",\"id\":\"" + courseId + "\"}";
        return json;
    }


    public static String getPersonalTrainerJson(String coursePlanId) {
        String json = "{\"type\":" + TYPE_PERSONAL_TRAINER + ",\"id\":\"" + coursePlanId + "\"}";
        return json;
    }


    public static String getTrainingJson(String coursePlanId) {
        String json = "{\"type\":" + TYPE_TRAINING + ",\"id\":\"" + coursePlanId + "\"}";
        return json;
    }


    /**
     * Returns null, after printing the stack trace, when the text is not valid JSON for this
     * shape, so callers must null-check the result. Fields absent from the payload keep their
     * defaults: type becomes 0, the member code, and deviceId stays null.
     */
    public static ScanInfo create(String scanJson) {
        Gson gson = new GsonBuilder().create();
        ScanInfo scan = null;
        try {
            scan = gson.fromJson(scanJson, ScanInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return scan;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * None of the builders write a deviceId, so it is set only when a parsed payload carries one
     * or a caller sets it.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
