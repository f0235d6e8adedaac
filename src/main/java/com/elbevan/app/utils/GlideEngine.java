/*
 * Supplies PictureSelector with image loading done by Glide. It covers plain loads, thumbnails
 * sized for folder and grid lists, GIFs, and a preview that picks either an ordinary ImageView or
 * a SubsamplingScaleImageView by the bitmap's shape. One lazily created instance serves all
 * callers and keeps no state besides itself.
 */
package com.elbevan.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * PictureSelector 的图片加载引擎，用 Glide 加载
 */
public class GlideEngine implements ImageEngine {

    private static GlideEngine sInstance;

    /**
     * Private, so createGlideEngine is the way to obtain the instance.
     */
    private GlideEngine() {
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized GlideEngine createGlideEngine() {
        if (sInstance == null) {
            sInstance = new GlideEngine();
        }
        return sInstance;
    }

    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // No type is forced, so Glide picks the decoder and GIFs can animate here.
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 预览大图：长图（高超过宽的3倍）放进可缩放的长图控件，其余放进普通 ImageView
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
        // asBitmap decodes to a Bitmap so its width and height can be read before the target view
        // is chosen; a GIF shows only its first frame here.
        Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
                // callback is null when this is reached through the four-argument overload, and
                // then no loading state is reported.
                if (callback != null) {
                    callback.onShowLoading();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure only the loading state ends; both views keep what they already
                // showed.
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (callback != null) {
                    // Loading is hidden before the null check, so it also runs when Glide passes a
                    // null resource.
                    callback.onHideLoading();
                }
                if (resource == null) {
                    return;
                }
                // An image is long when its height is more than three times its width: 1080×3300
                // is long because 3300 > 3240, while 1080×3240 is not. Without a long view, no
                // image counts as long.
                boolean isLongImage = longImageView != null && resource.getHeight() > resource.getWidth() * 3;
                if (longImageView != null) {
                    longImageView.setVisibility(isLongImage ? View.VISIBLE : View.GONE);
                }
                // Exactly one of the two views is left visible; view is the ImageView given to the
                // target.
                view.setVisibility(isLongImage ? View.GONE : View.VISIBLE);
                if (isLongImage) {
                    longImageView.setQuickScaleEnabled(true);
                    longImageView.setZoomEnabled(true);
                    // The long view receives the bitmap Glide has already decoded, with zoom and
                    // quick scaling turned on.
                    longImageView.setImage(ImageSource.cachedBitmap(resource),
                            new ImageViewState(0, new PointF(0, 0), 0));
                } else {
                    view.setImageBitmap(resource);
                }
            }
        });
    }

    /**
     * 预览大图，不需要加载状态回调时用（部分 PictureSelector 版本调用）
     */
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView,
                          SubsamplingScaleImageView longImageView) {
        // Passes a null callback, so no loading state is reported.
        loadImage(context, url, imageView, longImageView, null);
    }

    /**
     * 加载 GIF（部分 PictureSelector 版本调用）
     */
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Forces GIF decoding, so the image animates in the ImageView.
        Glide.with(context).asGif().load(url).into(imageView);
    }

    @Override
    public void loadFolderImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // override decodes at 180×180 pixels and centerCrop fills that square by cutting the
        // longer side; asBitmap turns a GIF cover into a still image.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // Grid cells decode at 200×200; without asBitmap, GIFs may animate in the grid.
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
