/*
 * Holds the more-apps server's base URL, read by MySingleton and changed by the tests. It also
 * schedules two daily repeating alarms, each delivering a broadcast to AlarmReceiver. Both public
 * setters delegate to one method that computes the first trigger time.
 */
package com.pritaren.photomix.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * The more-apps server's address and the two daily reminders.
 */
public class ConstantData {

    /** Base URL of the more-apps server; it must end with "/". */
    public static String BASE_URL = "http://localhost:8080/";

    /** Daily reminder at 10:00. */
    public static void setDailyAlarmAt10(Context context) {
        setDailyAlarm(context, 10, 0);
    }

    /** Daily reminder at 19:00. */
    public static void setDailyAlarmAt19(Context context) {
        setDailyAlarm(context, 19, 1);
    }

    /**
     * Repeats a broadcast to AlarmReceiver every day at hour:00, first at the next such time. Each
     * reminder has its own request code, so setting one does not replace the other.
     */
    private static void setDailyAlarm(Context context, int hour, int requestCode) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Each request code, 0 for 10:00 and 1 for 19:00, gives its own PendingIntent. Setting the
        // same reminder again replaces its alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already passed today moves to tomorrow. For example, called at 14:30 for hour 10,
        // today's 10:00 has passed, so the first alarm is tomorrow at 10:00. Called at 14:30 for
        // hour 19, it stays today at 19:00. Exactly 10:00:00.000 counts as passed.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
