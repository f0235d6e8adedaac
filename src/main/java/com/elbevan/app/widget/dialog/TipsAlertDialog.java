package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;

/**
 * Confirmation dialog whose title, message and two buttons are each hidden when their text is
 * empty. The setters can be called before or after show(). Values are stored and applied in
 * onCreate, and are pushed to the views directly once they exist.
 */
public class TipsAlertDialog extends AlertDialog {

    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvConfirm;
    private TextView tvCancel;

    private String mTitle;
    private String mMessage;
    private String mConfirmText;
    private String mCancelText;

    private boolean mCancelable;

    private View.OnClickListener mConfirmClick;
    private View.OnClickListener mCancelClick;
    public TipsAlertDialog(Context context) {
        super(context, R.style.DefalutDialogStyle);

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips_alert);
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);

        tvTitle.setText(mTitle);
        tvMessage.setText(mMessage);
        tvConfirm.setText(mConfirmText);
        tvCancel.setText(mCancelText);

        tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        tvMessage.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
        tvConfirm.setVisibility(TextUtils.isEmpty(mConfirmText) ? View.GONE : View.VISIBLE);
        tvCancel.setVisibility(TextUtils.isEmpty(mCancelText) ? View.GONE : View.VISIBLE);

        tvConfirm.setOnClickListener(mConfirmClick);
        tvCancel.setOnClickListener(mCancelClick);

        setCancelable(mCancelable);
        setCanceledOnTouchOutside(mCancelable);
    }

    public void setTitle(String title){
        mTitle = title;
        if (tvTitle != null){
            tvTitle.setText(mTitle);
            tvTitle.setVisibility(TextUtils.isEmpty(mTitle) ? View.GONE : View.VISIBLE);
        }
    }

    public void setMessage(String message){
        mMessage = message;
        if (tvMessage != null){
            tvMessage.setText(mMessage);
            tvMessage.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The buttons never dismiss the dialog on their own, so the listener has to call dismiss().
     * Null or empty text hides the button.
     */
    public void setConfirmButton(String buttonText,View.OnClickListener l){
        mConfirmText = buttonText;
        mConfirmClick = l;
        if (tvConfirm != null){
            tvConfirm.setText(mConfirmText);
            tvConfirm.setOnClickListener(mConfirmClick);
            tvConfirm.setVisibility(TextUtils.isEmpty(mConfirmText) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows the button with no action attached, so tapping it does nothing.
     */
    public void setConfirmButton(String buttonText){
        setConfirmButton(buttonText,null);
    }

    public void setCancelButton(String buttonText,View.OnClickListener l){
        mCancelText = buttonText;
        mCancelClick = l;
        if (tvCancel != null){
            tvCancel.setText(mCancelText);
            tvCancel.setOnClickListener(mCancelClick);
            tvCancel.setVisibility(TextUtils.isEmpty(mCancelText) ? View.GONE : View.VISIBLE);
        }
    }

    public void setCancelButton(String buttonText){
        setCancelButton(buttonText,null);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }
}
