/*
 * Posts a notification each time a reminder alarm from ConstantData fires. Tapping it opens
 * TestActivity, and the notification then closes itself.
 */
package com.pritaren.photomix.global;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.pritaren.photomix.R;
import com.pritaren.photomix.TestActivity;

/**
 * Receives the daily reminder alarms and posts a notification that opens TestActivity.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = new Intent(context, TestActivity.class);
        // A receiver has no task of its own, so NEW_TASK is needed to start an activity. CLEAR_TOP
        // brings back an existing TestActivity instead of stacking another one.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for request code 0 and refreshes its extras
        // on each alarm.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.check);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText("Mix a new photo today");
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id means a later reminder replaces one still showing, so the morning and
        // evening alarms never stack two notifications.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
