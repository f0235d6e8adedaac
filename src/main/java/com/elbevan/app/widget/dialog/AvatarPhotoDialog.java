/*
 * Shows a bottom-anchored dialog with avatar photo actions: view large image, take a photo, pick a
 * photo and cancel. One shared click listener receives clicks from every button, so the caller
 * tells the buttons apart by view id. The setters may run before or after show(): each stores its
 * value in a field, onCreate applies the stored values once the views exist, and a later setter
 * call updates the views directly. Turning the edit flag off hides the two photo-source buttons.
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

/**
 * @Description : 头像照相Dialog
 */
public class AvatarPhotoDialog extends AlertDialog {

    private TextView tvBigPhoto;
    private TextView tvTakePhoto;
    private TextView tvSelectPhoto;
    private TextView tvCancel;

    private View.OnClickListener mClick;
    /**
     * Defaults to true, so the take and select buttons show unless setCanEdit(false) is called.
     */
    private boolean mCanEdit = true;


    public AvatarPhotoDialog(Context context) {
        super(context, R.style.DefalutDialogStyle);

        // Window attributes are set in the constructor, so the full-width, bottom-gravity layout
        // and the bottom animation style apply from the first show.
        Window window = this.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.BottomDialog_Animation);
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
        setContentView(R.layout.dialog_avatar_photo);
        tvBigPhoto = (TextView) findViewById(R.id.tv_big_photo);
        tvTakePhoto = (TextView) findViewById(R.id.tv_take_photo);
        tvSelectPhoto = (TextView) findViewById(R.id.tv_select_photo);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        // mClick is still null here if setClick has not been called yet. The buttons then have no
        // listener until setClick runs.
        tvBigPhoto.setOnClickListener(mClick);
        tvBigPhoto.setVisibility(View.GONE);//目前暂不显示查看大图
        tvTakePhoto.setOnClickListener(mClick);
        tvSelectPhoto.setOnClickListener(mClick);
        tvCancel.setOnClickListener(mClick);

        tvTakePhoto.setVisibility(mCanEdit?View.VISIBLE:View.GONE);
        tvSelectPhoto.setVisibility(mCanEdit?View.VISIBLE:View.GONE);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setClick(View.OnClickListener onClickListener) {
        this.mClick = onClickListener;
        // The views are null before onCreate, so these checks let the listener be set before
        // show(). In that case onCreate attaches the stored mClick.
        if (tvBigPhoto != null) {
            tvBigPhoto.setOnClickListener(mClick);
        }
        if (tvTakePhoto != null) {
            tvTakePhoto.setOnClickListener(mClick);
        }
        if (tvSelectPhoto != null) {
            tvSelectPhoto.setOnClickListener(mClick);
        }
        if (tvCancel != null) {
            tvCancel.setOnClickListener(mClick);
        }
    }

    /**
     * Same before-or-after-show pattern as setClick. The flag is stored for onCreate and also
     * applied at once if the views already exist.
     */
    public void setCanEdit(boolean mCanEdit){
        this.mCanEdit = mCanEdit;
        if (tvTakePhoto!=null){
            tvTakePhoto.setVisibility(mCanEdit?View.VISIBLE:View.GONE);
        }
        if (tvSelectPhoto!=null){
            tvSelectPhoto.setVisibility(mCanEdit?View.VISIBLE:View.GONE);
        }
    }

}
