/*
 * Gives absolute paths for the public DCIM folder and for this app's cache directory.
 */
package com.elbevan.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 存储路径
 */
public class SDCardUtils {

    /**
     * 相册目录（公共 DCIM 目录），不以分隔符结尾
     */
    public static String getDcimPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    /**
     * 应用的外部缓存目录，外部存储不可用时为内部缓存目录
     */
    public static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // A null external directory falls back to the internal one, so callers such as
        // ImageUtils.copyToCache still get a path.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
