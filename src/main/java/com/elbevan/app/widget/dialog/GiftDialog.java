/*
 * Shows a centered input dialog with a title, tips, a text field, and cancel and confirm buttons.
 * Title, tips and the confirm listener are stored by their setters and applied in onCreate, or
 * pushed straight to the views once they exist. Cancel only dismisses. Confirm does not dismiss by
 * itself, so the confirm listener has to handle that, and it reads the typed text through
 * getContent.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;

public class GiftDialog extends AlertDialog {

    private TextView tvTitle;
    private TextView tvTips;
    private EditText etInput;
    private TextView tvCancel;
    private TextView tvConfirm;

    private String mTitle;
    private String mTips;
    private View.OnClickListener mConfirmClick;


    public GiftDialog(Context context) {
        super(context, R.style.InputDialogStyle);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_gift);

        // Window setup runs in onCreate. Clearing FLAG_ALT_FOCUSABLE_IM lets the text field raise
        // the soft keyboard, and adjust-resize shrinks the window so the keyboard does not cover
        // it.
        Window window = this.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            WindowManager.LayoutParams wl = window.getAttributes();
            if (wl != null) {
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wl.gravity = Gravity.CENTER;
            }
        }

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        etInput = (EditText) findViewById(R.id.et_input);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        tvTitle.setText(mTitle);
        tvTips.setText(mTips);

        // mConfirmClick may still be null here. setConfirmClick attaches it later if called after
        // show().
        tvConfirm.setOnClickListener(mConfirmClick);
        tvCancel.setOnClickListener((view) -> {
            this.dismiss();
        });

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * A String argument resolves to this overload, which writes to the layout's own title view
     * rather than the dialog frame title.
     */
    public void setTitle(String title) {
        this.mTitle = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setTips(String tips) {
        this.mTips = tips;
        if (tvTips != null) {
            tvTips.setText(tips);
        }
    }

    public void setConfirmClick(View.OnClickListener onClickListener) {
        mConfirmClick = onClickListener;
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(mConfirmClick);
        }
    }

    /**
     * Returns an empty string before onCreate, when no field exists yet.
     */
    public String getContent() {
        if(etInput==null){
            return "";
        }
        return etInput.getText().toString();
    }
}
