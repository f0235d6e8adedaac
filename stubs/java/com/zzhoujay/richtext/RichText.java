// Stand-in for RichText (not served): renders an HTML string into a TextView, images loaded with Glide.
package com.zzhoujay.richtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

/**
 * RichText.from(html).into(textView) shows the HTML as styled text; each &lt;img&gt; is loaded and
 * shown at the text's width. RichText.recycle() stops the image loads still running.
 */
public class RichText {
    private static final List<Runnable> sLoads = new ArrayList<>();

    private final String mHtml;

    private RichText(String html) {
        mHtml = html != null ? html : "";
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public void into(final TextView textView) {
        // Loads are kept until recycle(), not tied to the page, so the application's loader serves them.
        final RequestManager glide = Glide.with(textView.getContext().getApplicationContext());
        Html.ImageGetter imageGetter = source -> {
            final HolderDrawable holder = new HolderDrawable();
            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                    if (width <= 0) {
                        width = Math.min(bitmap.getWidth(), textView.getResources().getDisplayMetrics().widthPixels);
                    }
                    int height = Math.round((float) bitmap.getHeight() * width / bitmap.getWidth());
                    holder.drawable = new BitmapDrawable(textView.getResources(), bitmap);
                    holder.drawable.setBounds(0, 0, width, height);
                    holder.setBounds(0, 0, width, height);
                    // Setting the same text again lays it out with the image's new size.
                    textView.setText(textView.getText());
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                    holder.drawable = null;
                }
            };
            synchronized (sLoads) {
                sLoads.add(() -> glide.clear(target));
            }
            glide.asBitmap().load(source).into(target);
            return holder;
        };
        textView.setText(Html.fromHtml(mHtml, imageGetter, null));
    }

    public static void recycle() {
        synchronized (sLoads) {
            for (Runnable clear : sLoads) {
                clear.run();
            }
            sLoads.clear();
        }
    }

    /** Stands in the text for an image until it has loaded, then draws it. */
    private static final class HolderDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
