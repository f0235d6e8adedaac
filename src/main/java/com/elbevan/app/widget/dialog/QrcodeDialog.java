/*
 * Shows a centered, full-width dialog with a QR code image built from a caller's string, plus a
 * caption for the sign-in variant. The views are bound in onCreate, so the setters only draw once
 * the dialog has been shown.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;
import com.elbevan.app.utils.QrCodeHelper;

public class QrcodeDialog extends AlertDialog {
    private ImageView ivQrcode;

    private TextView tvMyQrcodeTips;

    public QrcodeDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the window spans the screen width
                // and fits its content's height; 17 is Gravity.CENTER.
                lp.width = -1;
                lp.height = -2;
                lp.gravity = 17;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qrcode);
        // Bound only here, so until show() has run onCreate this field is null and setQrcode draws
        // nothing.
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tvMyQrcodeTips = (TextView) findViewById(R.id.tv_my_qrcode_tips);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Builds a 500x500 bitmap from the text through QrCodeHelper's builder and shows it. Null or
     * empty text, or a call before onCreate, leaves the image unchanged.
     */
    public void setQrcode(String code) {
        if (ivQrcode  != null && !TextUtils.isEmpty(code)) {
            QrCodeHelper builder = new QrCodeHelper.Builder()
                    .text(code)
                    .size(500,500)
                    .bulid();
            Bitmap bitmap = builder.createQrCodeBitmap();
            ivQrcode.setImageBitmap(bitmap);
        }
    }

    public void setSignQrcode(String code) {
        // The caption is set before any null check, so this must only be called after onCreate has
        // run.
        tvMyQrcodeTips.setText("签到二维码");
        if (ivQrcode  != null && !TextUtils.isEmpty(code)) {
            QrCodeHelper builder = new QrCodeHelper.Builder()
                    .text(code)
                    .size(500,500)
                    .bulid();
            Bitmap bitmap = builder.createQrCodeBitmap();
            ivQrcode.setImageBitmap(bitmap);
        }
    }

}
