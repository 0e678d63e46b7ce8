/*
 * Handles a repeating alarm broadcast and shows a daily reminder notification only on every Nth
 * firing, where N comes from AlarmScheduler.getAlarmCount. A countdown stored in shared
 * preferences under ALARM_COUNTER goes down by one on each broadcast. When it runs out, it is
 * refilled, and showNotification runs if the app was not opened on the current day and remote
 * config allows it. showNotification calls ensureNotificationChannel before it posts the
 * notification.
 */
package com.talrarel.coloringforadults.android.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.ads2.RemoteConfig;

import alarm.AlarmScheduler;

import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.AndroidLauncher;

import java.util.ArrayList;
import java.util.Random;

import compat.NotificationChannelFactory;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * On API 26 and above a notification needs an existing channel to be shown, so this runs
     * before every notify; on older versions nothing happens.
     */
    private void ensureNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelFactory.create("DAILY_NOTIFICATION", "DAILY_NOTIFICATION", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Picks a uniformly random element using a new Random for each call; an empty list would make
     * nextInt(0) throw IllegalArgumentException.
     */
    public static String pickRandomString(ArrayList<String> strings) {
        Random rand = new Random();
        int index = rand.nextInt(strings.size());
        return strings.get(index);
    }

    private void showNotification(Context context) {
        Intent intent = new Intent(context, AndroidLauncher.class);
        // CLEAR_TASK together with NEW_TASK replaces any existing task of the app, so a tap always
        // starts the launcher fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        ArrayList<String> notifications = new ArrayList<>();
        notifications.add(context.getString(R.string.dailyNotification1));
        notifications.add(context.getString(R.string.dailyNotification2));

        RemoteConfig config = new RemoteConfig(context);
        
        String notificationText = pickRandomString(notifications);
        ensureNotificationChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "DAILY_NOTIFICATION")
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_push_notification_small)
                .setContentTitle(context.getString(R.string.dailyNotificationTitle))
                .setContentText(notificationText)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificationText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Show the notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 0 means each new daily notification replaces any earlier one still shown
        // instead of stacking.
        notificationManager.notify(0, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences("com.talrarel.coloringforadults.android_ANDROID", Context.MODE_PRIVATE);
        // This is the stored value minus one; a missing key reads as 0 and gives -1, which takes
        // the refill branch just like a counter that ran out.
        int alarmCounter = preferences.getInt("ALARM_COUNTER", 0) - 1;
        RemoteConfig config = new RemoteConfig(context);
        // Example: with a stored 3, this broadcast stores 2 and shows nothing; with a stored 1 the
        // result is 0, so the counter is refilled and a notification may be shown.
        if (alarmCounter <= 0) {
            //set it to something valid if alarm counter is invalid
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ALARM_COUNTER", AlarmScheduler.getAlarmCount(config));
            editor.apply();

            // Whole days since the Unix epoch in UTC, compared below with the day the app was last
            // opened.
            long currentDay = System.currentTimeMillis() / 86400000L;
            if (config.getLastOpenedDay() != currentDay) {
                if (config.isNotificationEnabled()) {
                    showNotification(context);
                    Log.i("SANDBOX-ALARM", " showing notification");
                }
                else {
                    Log.i("SANDBOX-ALARM", " showing notification disabled by remote config");
                }
            } else {
                Log.i("SANDBOX-ALARM", " already opened daily");
            }
        } else {
            Log.i("SANDBOX-ALARM", " decrementing counter "+alarmCounter);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ALARM_COUNTER", alarmCounter);
            editor.apply();
        }
    }
}
