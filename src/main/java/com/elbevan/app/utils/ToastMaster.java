package com.elbevan.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.elbevan.app.app.APP;

/**
 * Shows short toasts from any thread. A new toast replaces the one still on screen.
 */
public class ToastMaster {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    public static void show(String msg) {
        show(APP.getInstance(), msg);
    }

    public static void show(Context context, final String msg) {
        // An empty message would show an empty toast, so it is skipped.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appContext, msg);
        } else {
            sMainHandler.post(() -> showNow(appContext, msg));
        }
    }

    private static void showNow(Context context, String msg) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        sToast.show();
    }
}
