/*
 * Creates a directory path, with any missing parents, and ignores empty paths.
 */
package com.elbevan.app.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 文件操作
 */
public class FileUtils {

    /**
     * 目录不存在时创建（含上级目录）
     */
    public static void createdirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            // A single mkdirs call creates every missing level at once.
            dir.mkdirs();
        }
    }
}
