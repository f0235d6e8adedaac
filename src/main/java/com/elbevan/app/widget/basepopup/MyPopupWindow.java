package com.elbevan.app.widget.basepopup;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * PopupWindow for full-height drop-downs: from Android 7 a MATCH_PARENT popup shown with
 * showAsDropDown covers its anchor, so its height is cut to the space below the anchor.
 */
public class MyPopupWindow extends PopupWindow {
    private boolean mFillBelow = false;

    public MyPopupWindow(View contentView) {
        super(contentView);
    }

    @Override
    public void setHeight(int height) {
        mFillBelow = height == ViewGroup.LayoutParams.MATCH_PARENT;
        super.setHeight(height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (mFillBelow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom - yoff;
            super.setHeight(height);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
