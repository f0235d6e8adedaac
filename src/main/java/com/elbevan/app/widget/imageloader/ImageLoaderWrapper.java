/*
 * Contract for loading images into views. Each method takes a context, a target view and an Object
 * model to display. Overloads add placeholder and error ids and a BitmapTransformation, grouped in
 * three families: plain loading, fit-center scaling and center-crop scaling. No method returns a
 * value, so a caller learns of success or failure only through what the view shows.
 */
package com.elbevan.app.widget.imageloader;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import pl.droidsonroids.gif.GifImageView;

public interface ImageLoaderWrapper {
    /**
     * Takes a GifImageView from pl.droidsonroids.gif rather than a plain ImageView, together with
     * a single placeholder id.
     */
    void loadGif(Context context, GifImageView displayImageView, Object displayImageUrl,
                 int placeHolder);

    void loadImage(final Context context, @NonNull final ImageView displayImageView,
                   Object displayImageUrl);

    /**
     * placeHolder and errorResId are passed as ints, alongside the model, for the images shown
     * while loading and on failure.
     */
    void loadImage(final Context context, @NonNull final ImageView displayImageView,
                   Object imageUrl, int placeHolder, int errorResId);

    /**
     * The BitmapTransformation is applied to the decoded bitmap before display.
     */
    void loadImage(final Context context, @NonNull final ImageView displayImageView,
                   Object displayImageUrl, BitmapTransformation bitmapTransformation);

    void loadImage(final Context context, @NonNull final ImageView displayImageView,
                   Object displayImageUrl, int placeHolder, int errorResId,
                   BitmapTransformation bitmapTransformation);

    void loadImageFitCenter(Context context, @NonNull ImageView displayImageView,
                            Object displayImageUrl);

    void loadImageFitCenter(Context context, @NonNull ImageView displayImageView,
                            Object displayImageUrl, int placeHolder, int errorResId);

    void loadImageFitCenter(Context context, @NonNull ImageView displayImageView,
                            Object displayImageUrl, BitmapTransformation bitmapTransformation);

    void loadImageFitCenter(Context context, @NonNull ImageView displayImageView,
                            Object displayImageUrl, int placeHolder, int errorResId,
                            BitmapTransformation bitmapTransformation);

    void loadImageCenterCrop(final Context context, @NonNull final ImageView displayImageView,
                             Object displayImageUrl);

    void loadImageCenterCrop(final Context context, @NonNull final ImageView displayImageView,
                             Object displayImageUrl, int placeHolder, int errorResId);

    void loadImageCenterCrop(final Context context, @NonNull final ImageView displayImageView,
                             Object displayImageUrl, BitmapTransformation bitmapTransformation);

    void loadImageCenterCrop(final Context context, @NonNull final ImageView displayImageView,
                             Object displayImageUrl, int placeHolder, int errorResId,
                             @Nullable BitmapTransformation bitmapTransformation);
}
