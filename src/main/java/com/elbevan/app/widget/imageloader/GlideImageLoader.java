/*
 * Puts an ImageLoaderWrapper in front of Glide, and every public overload ends up in the private
 * load(). Each overload passes 0 for a missing placeholder or error drawable and null for a
 * missing transform. The FitCenter and CenterCrop variants pass a new scale transform, while the
 * plain variants pass none. load() picks a context, skips Activities that are already destroyed,
 * builds a RequestOptions from its arguments and starts the Glide request into the view.
 */
package com.elbevan.app.widget.imageloader;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

import pl.droidsonroids.gif.GifImageView;

/**
 * ImageLoaderWrapper on Glide. A placeholder or error id of 0 means none; the scale transform
 * (center crop or fit center) is applied before the caller's bitmapTransformation.
 */
public class GlideImageLoader implements ImageLoaderWrapper {

    private void load(Context context, ImageView view, Object model, int placeHolder, int errorResId,
                      @Nullable BitmapTransformation scale, @Nullable BitmapTransformation extra) {
        // A null context falls back to the view's context, so the view must be non-null in that
        // case.
        Context ctx = context != null ? context : view.getContext();
        // Glide refuses to start a load for a destroyed Activity and throws an exception, so the
        // request is skipped and the view keeps whatever it showed before.
        if (ctx instanceof Activity && ((Activity) ctx).isDestroyed()) {
            return;
        }
        // Each RequestOptions call returns the options to use, so the result is reassigned every
        // time.
        RequestOptions options = new RequestOptions();
        // 0 is never a valid resource id, which is why it stands for no placeholder here.
        if (placeHolder != 0) {
            options = options.placeholder(placeHolder);
        }
        if (errorResId != 0) {
            options = options.error(errorResId);
        }
        // Both transforms have to go into one transform() call, because a later call replaces the
        // earlier one instead of adding to it; for example, CenterCrop runs first and the caller's
        // transform then works on the cropped bitmap.
        if (scale != null && extra != null) {
            options = options.transform(scale, extra);
        } else if (scale != null || extra != null) {
            // Exactly one of the two is non-null here, and that one is applied alone.
            options = options.transform(scale != null ? scale : extra);
        }
        Glide.with(ctx).load(model).apply(options).into(view);
    }

    /**
     * No error drawable and no transform are used; the GifImageView is simply treated as an
     * ImageView.
     */
    @Override
    public void loadGif(Context context, GifImageView displayImageView, Object displayImageUrl, int placeHolder) {
        // Glide decodes GIFs into an animated drawable that plays in any ImageView.
        load(context, displayImageView, displayImageUrl, placeHolder, 0, null, null);
    }

    @Override
    public void loadImage(Context context, @NonNull ImageView displayImageView, Object displayImageUrl) {
        // No transform is set, so Glide scales the image according to the view's own scaleType.
        load(context, displayImageView, displayImageUrl, 0, 0, null, null);
    }

    @Override
    public void loadImage(Context context, @NonNull ImageView displayImageView, Object imageUrl,
                          int placeHolder, int errorResId) {
        load(context, displayImageView, imageUrl, placeHolder, errorResId, null, null);
    }

    @Override
    public void loadImage(Context context, @NonNull ImageView displayImageView, Object displayImageUrl,
                          BitmapTransformation bitmapTransformation) {
        // The caller's transform is applied alone, and once a transform is set, the view's
        // scaleType no longer decides the scaling.
        load(context, displayImageView, displayImageUrl, 0, 0, null, bitmapTransformation);
    }

    @Override
    public void loadImage(Context context, @NonNull ImageView displayImageView, Object displayImageUrl,
                          int placeHolder, int errorResId, BitmapTransformation bitmapTransformation) {
        load(context, displayImageView, displayImageUrl, placeHolder, errorResId, null, bitmapTransformation);
    }

    @Override
    public void loadImageFitCenter(Context context, @NonNull ImageView displayImageView, Object displayImageUrl) {
        // A new FitCenter is created on each call, so no instance is shared between requests.
        load(context, displayImageView, displayImageUrl, 0, 0, new FitCenter(), null);
    }

    @Override
    public void loadImageFitCenter(Context context, @NonNull ImageView displayImageView, Object displayImageUrl,
                                   int placeHolder, int errorResId) {
        load(context, displayImageView, displayImageUrl, placeHolder, errorResId, new FitCenter(), null);
    }

    @Override
    public void loadImageFitCenter(Context context, @NonNull ImageView displayImageView, Object displayImageUrl,
                                   BitmapTransformation bitmapTransformation) {
        // FitCenter scales the image first, and the caller's transform then runs on the fitted
        // bitmap.
        load(context, displayImageView, displayImageUrl, 0, 0, new FitCenter(), bitmapTransformation);
    }

    @Override
    public void loadImageFitCenter(Context context, @NonNull ImageView displayImageView, Object displayImageUrl,
                                   int placeHolder, int errorResId, BitmapTransformation bitmapTransformation) {
        load(context, displayImageView, displayImageUrl, placeHolder, errorResId, new FitCenter(), bitmapTransformation);
    }

    @Override
    public void loadImageCenterCrop(Context context, @NonNull ImageView displayImageView, Object displayImageUrl) {
        // CenterCrop fills the view by cropping the overflow, whatever scaleType the view has.
        load(context, displayImageView, displayImageUrl, 0, 0, new CenterCrop(), null);
    }

    @Override
    public void loadImageCenterCrop(Context context, @NonNull ImageView displayImageView, Object displayImageUrl,
                                    int placeHolder, int errorResId) {
        load(context, displayImageView, displayImageUrl, placeHolder, errorResId, new CenterCrop(), null);
    }

    @Override
    public void loadImageCenterCrop(Context context, @NonNull ImageView displayImageView, Object displayImageUrl,
                                    BitmapTransformation bitmapTransformation) {
        // CenterCrop runs first, then the caller's transform runs on the cropped result.
        load(context, displayImageView, displayImageUrl, 0, 0, new CenterCrop(), bitmapTransformation);
    }

    @Override
    public void loadImageCenterCrop(Context context, @NonNull ImageView displayImageView, Object displayImageUrl,
                                    int placeHolder, int errorResId, @Nullable BitmapTransformation bitmapTransformation) {
        // If bitmapTransformation is null, load() applies CenterCrop alone.
        load(context, displayImageView, displayImageUrl, placeHolder, errorResId, new CenterCrop(), bitmapTransformation);
    }
}
