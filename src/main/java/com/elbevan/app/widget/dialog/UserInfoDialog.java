/*
 * Shows a small centered, dismissible card with a user's avatar and name. setUserInfo may be
 * called before or after the dialog is shown. Earlier values are kept in fields and applied when
 * onCreate binds the views, and later values go straight to the views.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;
import com.elbevan.app.widget.imageloader.ImageLoaderFactory;

public class UserInfoDialog extends AlertDialog {


    private ImageView ivAvatar;
    private TextView tvName;

    private String mAvatar;
    private String mName;

    public UserInfoDialog(Context context) {
        super(context, R.style.DefalutDialogStyle);
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
            }
        }
    }

    /**
     * Applies any avatar and name stored by an earlier setUserInfo call, then lets back and
     * outside taps close the card.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_info);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        ImageLoaderFactory.getLoader().loadImage(getContext(),ivAvatar,mAvatar);
        tvName.setText(mName);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Always stores the values, and also updates each view that onCreate has already bound.
     */
    public void setUserInfo(String avatar,String name){
        mAvatar = avatar;
        mName = name;
        if (ivAvatar != null){
            ImageLoaderFactory.getLoader().loadImage(getContext(),ivAvatar,mAvatar);
        }
        if (tvName != null){
            tvName.setText(mName);
        }
    }
}
