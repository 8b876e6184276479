/*
 * Turns a push broadcast into a notification. The title and content extras become its text, and
 * tapping it opens EV123Activity with the url extra as imgurl, empty when absent. The fixed
 * notification id 1 makes each new message replace the previous one.
 */
package com.ev123.broadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.controller.StringHandler;
import com.ev123.activity.EV123Activity;

/**
 * 推送消息: 通知 1, 点击后打开 url
 */
public class GetMessageReceiver extends BaseReceiver {
    private static final String CHANNEL = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, EV123Activity.class)
                .putExtra("imgurl", StringHandler.defVal(intent.getStringExtra("url")));
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so only the newest url is kept; recent Android versions require a mutability
        // flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8 and later need a channel to post a notification; creating the same channel id
        // again on each message does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(1, builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
