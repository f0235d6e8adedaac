/*
 * Logs every broadcast from the push SDK and routes it by action name. A received notification is
 * posted as a JPushEvent on the default EventBus, and an opened notification launches the message
 * screen through MyMessageActivity.show. Registration, custom-message and unknown actions are only
 * logged.
 */
package com.elbevan.app.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elbevan.app.event.JPushEvent;
import com.elbevan.app.ui.me.MyMessageActivity;

import org.greenrobot.eventbus.EventBus;

public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MyJPushReceiver";
    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();

        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " +
                (bundle == null ? "null" : bundle.toString()));

        // The constant string is the receiver of equals, so a null action matches no branch and
        // falls through to the final log.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "JPush 用户注册成功");

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知");
            // Any EventBus subscriber to JPushEvent is told at once, whether or not the user opens
            // the notification.
            EventBus.getDefault().post(new JPushEvent());

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");

            MyMessageActivity.show(context);
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

}
