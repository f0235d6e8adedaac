/*
 * Centered QR code dialog that, after startRefreshTime, calls its Listener's refreshQrCode every
 * two minutes on a timer thread. Dismissal cancels the timer and notifies the same listener. The
 * timer only signals the listener; the image changes only when setQrcode is called again.
 */
package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.elbevan.app.R;
import com.elbevan.app.utils.QrCodeHelper;

import java.util.Timer;
import java.util.TimerTask;

public class SportQrcodeDialog extends AlertDialog {
    private ImageView ivQrcode;
    /**
     * Receives both the periodic refresh calls and the dismissal notice.
     */
    private Listener mListener;

    private Timer timer;

    private TimerTask timerTask;

    public Listener getmListener() {
        return mListener;
    }

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public SportQrcodeDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.width = -1;
                lp.height = -2;
                lp.gravity = 17;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sport_sign_code);
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    /**
     * Builds a 500x500 bitmap from the text and shows it; empty text, or a call before onCreate
     * binds the view, leaves the image as it was.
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

    public void startRefreshTime(){
        // Cancels any earlier timer first, so repeated calls leave a single schedule running.
        if (timer !=null){
            timer.cancel();
            timer =null;
        }
        timer = new Timer();
        // The first run comes after one full period, not at once. The task runs on the Timer's
        // background thread, so any view update the listener makes, such as setQrcode, must be
        // posted to the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (mListener !=null){
                    mListener.refreshQrCode();
                }
            }
        };
        // refresh the code every two minutes
        timer.schedule(timerTask, 1000*60*2, 1000*60*2);
    }

    @Override
    public void dismiss() {
        // Dialog.cancel also routes through dismiss, so back presses and outside touches stop the
        // timer too. The listener's dismiss is then called on every close.
        super.dismiss();
        if (timer !=null){
            timer.cancel();
            timer =null;
        }
        if (mListener !=null){
            mListener.dismiss();
        }
    }

    public interface Listener{
        void refreshQrCode();
        void dismiss();
    }
}
