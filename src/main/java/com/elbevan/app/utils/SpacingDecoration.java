/*
 * Adds gaps around RecyclerView items by filling the offset rectangle for each child. It finds the
 * item's column from the layout manager in use, and grid and staggered layouts share one grid
 * formula. Single-column linear lists use a simpler rule. The includeEdge flag decides whether the
 * outer border of the list also gets spacing.
 */
package com.elbevan.app.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

//RecyclerView 如何设置间隔
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;
    private boolean mIncludeEdge = false;

    /**
     * Recycler View Grid布局设置item之间的间隔
     *
     * @param horizontalSpacing item之间的水平间隔
     * @param verticalSpacing   item之间的垂直间隔
     * @param includeEdge       item距离外边框（列表四边）是否有间隔
     */
    public SpacingDecoration(int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view); // item position
        // GridLayoutManager is a subclass of LinearLayoutManager, so the grid test must come
        // before the linear one. Otherwise grids would take the single-column path.
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            //表格布局
            final int columnsCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int column = position % columnsCount; // item column
            getGridItemOffsets(outRect, position, column, columnsCount);
        } else if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            //瀑布流布局
            final int columnsCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
            // In a staggered layout an item's column depends on where it was placed, not on its
            // position modulo the span count, so the span index is read from its layout params.
            final int column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            getGridItemOffsets(outRect, position, column, columnsCount);
        } else if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            //竖向单列
            outRect.left = mHorizontalSpacing;
            outRect.right = mHorizontalSpacing;
            if (mIncludeEdge) {
                if (position == 0) {
                    outRect.top = mVerticalSpacing;
                }
                outRect.bottom = mVerticalSpacing;
            } else {
                // Without edges, only the gap above each item after the first is set, so n items
                // get n - 1 vertical gaps.
                if (position > 0) {
                    outRect.top = mVerticalSpacing;
                }
            }
        }
    }

    /**
     * 计算表格布局和瀑布流布局Item的偏移量
     *
     * @param outRect      偏移量
     * @param childPos     item位置
     * @param column       item所处列
     * @param columnsCount 表格列数
     */
    private void getGridItemOffsets(Rect outRect, int childPos, int column, int columnsCount) {
        if (mIncludeEdge) {
            // Splits the spacing so that adjacent gaps always add up to the full spacing. With
            // spacing 30 and 3 columns, columns 0, 1 and 2 get left/right of 30/10, 20/20 and
            // 10/30. Integer division truncates when the spacing is not a multiple of the column
            // count.
            outRect.left = mHorizontalSpacing * (columnsCount - column) / columnsCount;
            outRect.right = mHorizontalSpacing * (column + 1) / columnsCount;
            if (childPos < columnsCount) {
                outRect.top = mVerticalSpacing;
            }
            outRect.bottom = mVerticalSpacing;
        } else {
            // Here the outer edges get 0. With spacing 30 and 3 columns, left/right are 0/20,
            // 10/10 and 20/0, so each inner gap is 30 and every item gives up 20 of width.
            outRect.left = mHorizontalSpacing * column / columnsCount;
            outRect.right = mHorizontalSpacing * (columnsCount - 1 - column) / columnsCount;
            if (childPos >= columnsCount) {
                outRect.top = mVerticalSpacing;
            }
        }
    }


}
