/*
 * Resolves image Uris to readable file paths, and files back to content Uris. getContentImage
 * tries a file Uri's own path, then the media store's DATA column, and copies the content into the
 * cache directory when neither gives a readable file. getImageContentUri looks the file up in the
 * media store, registers it if absent, and otherwise falls back to PermissionsHelper.getFileUri.
 */
package com.elbevan.app.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片 Uri 与文件路径的转换
 */
public class ImageUtils {

    /**
     * 选图返回的 Uri 对应的本地文件路径。媒体库给不出路径时，把内容复制到缓存目录再返回副本的路径；失败时返回null
     */
    public static String getContentImage(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query may fail or lack the DATA column; any exception is only logged, path stays
        // null, and the copy below is used.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A path is returned only if the file can be read from it; an empty or unreadable path
        // falls back to copying.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        File dir = new File(SDCardUtils.getExternalCacheDir(context));
        FileUtils.createdirectory(dir.getAbsolutePath());
        // The name comes from the current millisecond, so two copies made in the same millisecond
        // write the same file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read() returns -1 at end of stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件对应的 content:// Uri：媒体库中已有或能登记进媒体库时用媒体库的 Uri，否则用本应用 FileProvider 的 Uri
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Matches the media store row whose DATA equals the absolute path exactly.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            // Only an existing file is registered, and the inserted row carries just its path.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    return uri;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PermissionsHelper.getFileUri(context, imageFile);
    }
}
