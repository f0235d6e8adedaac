package com.elbevan.app.widget.imageloader;

/**
 * Hands out the app's single image loader.
 */
public class ImageLoaderFactory {
    private static ImageLoaderWrapper sLoader;

    public static synchronized ImageLoaderWrapper getLoader() {
        if (sLoader == null) {
            sLoader = new GlideImageLoader();
        }
        return sLoader;
    }
}
