package com.elbevan.app.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截图
 */
public class ViewScreenshotUtils {

    /**
     * 把 View 当前显示的内容画到一张同样大小的 Bitmap 上。View 还没有大小时返回null
     */
    public static Bitmap loadBitmapFromViewBySystem(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
