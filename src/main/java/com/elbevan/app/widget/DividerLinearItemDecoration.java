package com.elbevan.app.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider for list-like RecyclerViews: a line (or a plain gap when no colour is set) after each
 * item. Sizes and paddings are in dp; igonreLast leaves the last item without a divider.
 */
public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration {
    private int mSize = 1;
    private int mPaddingLeft = 0;
    private int mPaddingRight = 0;
    private boolean mIgnoreLast = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DividerLinearItemDecoration() {
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public DividerLinearItemDecoration size(int size) {
        mSize = size;
        return this;
    }

    public DividerLinearItemDecoration paddingLeft(int paddingLeft) {
        mPaddingLeft = paddingLeft;
        return this;
    }

    public DividerLinearItemDecoration paddingRight(int paddingRight) {
        mPaddingRight = paddingRight;
        return this;
    }

    public DividerLinearItemDecoration color(int color) {
        mPaint.setColor(color);
        return this;
    }

    public DividerLinearItemDecoration igonreLast() {
        mIgnoreLast = true;
        return this;
    }

    private static int dp(View view, int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
    }

    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        return !(mIgnoreLast && position == state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        if (!hasDivider(view, parent, state)) {
            return;
        }
        if (isHorizontal(parent)) {
            outRect.right = dp(parent, mSize);
        } else {
            outRect.bottom = dp(parent, mSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint.getColor() == Color.TRANSPARENT) {
            return;
        }
        int size = dp(parent, mSize);
        boolean horizontal = isHorizontal(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (horizontal) {
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, child.getTop() + dp(parent, mPaddingLeft), left + size,
                        child.getBottom() - dp(parent, mPaddingRight), mPaint);
            } else {
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(parent.getPaddingLeft() + dp(parent, mPaddingLeft), top,
                        parent.getWidth() - parent.getPaddingRight() - dp(parent, mPaddingRight),
                        top + size, mPaint);
            }
        }
    }
}
