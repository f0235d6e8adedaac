/*
 * Shows a bottom sheet with three map choices and a cancel button. All four are routed to one
 * caller-supplied click listener, which tells them apart by view id. The listener can be set
 * before show(), in which case onCreate attaches it, or afterwards, in which case setClick
 * attaches it to the existing views. Back and outside touches dismiss the sheet, but a button
 * click does not, so the listener must close it.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;

public class MapSelectDialog extends AlertDialog {
    private TextView tvAliMap;
    private TextView tvBdMap;
    private TextView tvGoogleMap;
    private TextView tvCancel;

    private View.OnClickListener mClick;


    public MapSelectDialog(Context context) {
        // Uses the BottomDialog theme and sets no window animation in code. Only width, height and
        // bottom gravity are set here.
        super(context, R.style.BottomDialog);

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wl = window.getAttributes();
            if (wl != null) {
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wl.gravity = Gravity.BOTTOM;
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map_select);
        tvAliMap = (TextView) findViewById(R.id.tv_ali_map);
        tvBdMap = (TextView) findViewById(R.id.tv_bd_map);
        tvGoogleMap = (TextView) findViewById(R.id.tv_google_map);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        // mClick is null here unless setClick was called before show().
        tvAliMap.setOnClickListener(mClick);
        tvBdMap.setOnClickListener(mClick);
        tvGoogleMap.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Null views mean onCreate has not run yet. The stored mClick is applied there instead.
     */
    public void setClick(View.OnClickListener onClickListener) {
        this.mClick = onClickListener;
        if (tvAliMap != null) {
            tvAliMap.setOnClickListener(mClick);
        }
        if (tvBdMap != null) {
            tvBdMap.setOnClickListener(mClick);
        }
        if (tvGoogleMap != null) {
            tvGoogleMap.setOnClickListener(mClick);
        }
        if (tvCancel != null) {
            tvCancel.setOnClickListener(mClick);
        }
    }
}
