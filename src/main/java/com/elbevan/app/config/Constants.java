package com.elbevan.app.config;

/**
 * 常量
 */
public class Constants {

    /** 运动记录拍照的保存目录，接在 SDCardUtils.getDcimPath() 之后 */
    public static final String PATH_TRACK_RECORDER = "/SportTrack/";
}
