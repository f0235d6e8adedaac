/*
 * Centered two-choice dialog that reports "0" for female or "1" for male through OnSexListener,
 * then closes on either tap. Without a listener, a tap only closes it.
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

public class SelectSexDialog extends AlertDialog {
    private TextView tvFemale, tvMale;

    private OnSexListener mSexSelect;

    /**
     * Codes handed to the listener as strings, not as display text.
     */
    public static final String FEMALE = "0";
    public static final String MALE = "1";

    /**
     * Chooses the code from the tapped row's id; dismiss runs after every tap, whether or not a
     * listener is set.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSexSelect != null) {
                switch (v.getId()) {
                    case R.id.tv_male:
                        mSexSelect.onSexSelect(MALE);
                        break;
                    case R.id.tv_female:
                        mSexSelect.onSexSelect(FEMALE);
                        break;
                }
            }
            dismiss();
        }
    };

    public SelectSexDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                // -2 is WRAP_CONTENT for both sizes, so the window fits its layout and sits
                // centered.
                lp.height = -2;
                lp.width = -2;
                lp.gravity = Gravity.CENTER;            //居中
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_sex);
        tvFemale = findViewById(R.id.tv_female);
        tvMale = findViewById(R.id.tv_male);
        tvFemale.setOnClickListener(mClick);
        tvMale.setOnClickListener(mClick);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setSexSelect(OnSexListener mSexSelect) {
        this.mSexSelect = mSexSelect;
    }

    public interface OnSexListener {
        void onSexSelect(String selectSex);
    }
}
