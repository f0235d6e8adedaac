/*
 * Bottom sheet offering photo, video and cancel choices, all handled by one click listener that
 * the caller supplies. The listener can be given before or after the dialog is created: setClick
 * stores it and onCreate applies it, or setClick applies it directly once the views exist.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;

public class ReleaseChooseDialog extends AlertDialog {
    private TextView tvSelectPhoto, tvSelectVideo, tvCancel;

    private View.OnClickListener mClick;

    public ReleaseChooseDialog(Context context) {
        super(context, R.style.DefalutDialogStyle);

        Window window = getWindow();
        if (window != null) {
            // Slides in with the bottom-dialog animation; 80 is Gravity.BOTTOM, and width -1
            // (MATCH_PARENT) stretches it across the screen.
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = -1;
                lp.height = -2;
                lp.gravity = 80;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_release_choose);
        tvSelectPhoto = findViewById(R.id.tv_select_photo);
        tvSelectVideo = findViewById(R.id.tv_select_video);
        tvCancel = findViewById(R.id.tv_cancel);
        // The three rows share one listener, which must tell them apart by view id; none of them
        // dismisses the dialog, cancel included, unless the listener does.
        tvSelectPhoto.setOnClickListener(mClick);
        tvSelectVideo.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setClick(View.OnClickListener mClick) {
        this.mClick = mClick;
        // The null checks cover calls made before onCreate, when the rows are not yet bound and
        // only the stored field is updated.
        if (tvSelectPhoto != null) {
            tvSelectPhoto.setOnClickListener(this.mClick);
        }
        if (tvSelectVideo != null) {
            tvSelectVideo.setOnClickListener(this.mClick);
        }
        if (tvCancel != null) {
            tvCancel.setOnClickListener(this.mClick);
        }
    }
}
