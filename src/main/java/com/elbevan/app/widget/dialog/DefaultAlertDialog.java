package com.elbevan.app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Plain system alert with an optional title, a message and a cancel and a confirm button. Each
 * button runs its listener (if any) and closes the dialog. Set everything, then showDialog().
 */
public class DefaultAlertDialog {
    private final AlertDialog.Builder mBuilder;

    public DefaultAlertDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public void setTitle(String title) {
        mBuilder.setTitle(title);
    }

    public void setMessage(String message) {
        mBuilder.setMessage(message);
    }

    public void setCancelButton(String text) {
        setCancelButton(text, null);
    }

    public void setCancelButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(text, listener);
    }

    public void setConfirmButton(String text, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(text, listener);
    }

    public void showDialog() {
        mBuilder.show();
    }
}
