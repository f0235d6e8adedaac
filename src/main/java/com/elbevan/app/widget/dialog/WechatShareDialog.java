/*
 * Shows a bottom sheet with three buttons: WeChat, timeline and cancel. All three share a single
 * caller-supplied click listener, which tells them apart by view id. The dialog never acts or
 * dismisses itself on a button click, so the caller's listener must do both. setClick works before
 * or after the views exist, since the listener is stored and also applied in onCreate.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;

public class WechatShareDialog extends AlertDialog {

    private TextView tvWechat;
    private TextView tvTimeline;
    private TextView tvCancel;

    private View.OnClickListener mClick;

    /**
     * Full-width sheet anchored to the bottom edge, using the bottom-dialog animation.
     */
    public WechatShareDialog(Context context) {
        super(context, R.style.DefalutDialogStyle);

        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wechat_share);
        tvWechat = findViewById(R.id.tv_wechat);
        tvTimeline = findViewById(R.id.tv_timeline);
        tvCancel = findViewById(R.id.tv_cancel);

        // Attaches whatever listener setClick stored; if none was set, the buttons respond to
        // nothing.
        tvWechat.setOnClickListener(mClick);
        tvTimeline.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Stores the listener for onCreate and attaches it at once to any buttons already bound.
     */
    public void setClick(View.OnClickListener click){
        mClick = click;
        if (tvWechat != null){
            tvWechat.setOnClickListener(mClick);
        }
        if (tvTimeline != null){
            tvTimeline.setOnClickListener(mClick);
        }
        if (tvCancel != null){
            tvCancel.setOnClickListener(mClick);
        }
    }
}
