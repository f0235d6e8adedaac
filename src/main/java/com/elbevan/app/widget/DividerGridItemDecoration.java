package com.elbevan.app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid: size(horizontal, vertical) in dp between columns and
 * between rows, none on the outer edges.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private int mHorizontal = 0;
    private int mVertical = 0;

    public DividerGridItemDecoration() {
    }

    public DividerGridItemDecoration size(int horizontal, int vertical) {
        mHorizontal = horizontal;
        mVertical = vertical;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = lm.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = lm.getSpanSizeLookup();
        int column = lookup.getSpanIndex(position, spanCount);
        int span = lookup.getSpanSize(position);
        float density = parent.getResources().getDisplayMetrics().density;
        int horizontal = Math.round(mHorizontal * density);
        int vertical = Math.round(mVertical * density);
        // Each column gives up the same width: with 3 columns and gap 30 the offsets are 0/20,
        // 10/10 and 20/0.
        outRect.left = horizontal * column / spanCount;
        outRect.right = horizontal * (spanCount - column - span) / spanCount;
        if (lookup.getSpanGroupIndex(position, spanCount) > 0) {
            outRect.top = vertical;
        }
    }
}
