/*
 * Draws a row of equal rounded segments across the padded width, one per playlist item.
 * setTotalProgress sets the count and the current segment and restarts its fill at zero.
 * setCurrentProgressbar then moves that fill. Each setter clamps its input and redraws.
 */
package com.elbevan.app.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Segmented progress bar for a playlist: one segment per item, the ones before the current item
 * full, the current one filled by its progress (0-100), the later ones empty.
 */
public class MoreProgressView extends View {
    /**
     * Kept at least 1, so onDraw never divides by zero.
     */
    private int mTotal = 1;
    private int mPosition = 0;
    private int mProgress = 0;
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public MoreProgressView(Context context) {
        this(context, null);
    }

    public MoreProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The translucent white track lies under the opaque white fill.
        mBackPaint.setColor(0x66FFFFFF);
        mFillPaint.setColor(0xFFFFFFFF);
    }

    public void setTotalProgress(int total, int position) {
        mTotal = Math.max(total, 1);
        // Example: total 3 with position 5 is drawn as position 2, and a negative position becomes
        // 0.
        mPosition = Math.max(0, Math.min(position, mTotal - 1));
        mProgress = 0;
        invalidate();
    }

    public void setCurrentProgressbar(int progress) {
        mProgress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : Math.round(2 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = 4 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Gaps of 4 dp sit only between segments. Example: 300 px wide at density 2 with 3 items
        // gives gaps of 8 px and segments of (300 - 16) / 3 ≈ 94.7 px, starting at 0, 102.7 and
        // 205.3.
        float segment = (width - gap * (mTotal - 1)) / mTotal;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        // Using half the height as the corner radius rounds each end into a semicircle.
        float radius = (bottom - top) / 2;
        for (int i = 0; i < mTotal; i++) {
            float start = left + i * (segment + gap);
            mRect.set(start, top, start + segment, bottom);
            canvas.drawRoundRect(mRect, radius, radius, mBackPaint);
            // Example: position 1 at progress 40 fills segment 0 fully and 40% of segment 1, and
            // leaves segment 2 as bare track.
            float fill = i < mPosition ? 1f : (i == mPosition ? mProgress / 100f : 0f);
            if (fill > 0) {
                mRect.set(start, top, start + segment * fill, bottom);
                canvas.drawRoundRect(mRect, radius, radius, mFillPaint);
            }
        }
    }
}
