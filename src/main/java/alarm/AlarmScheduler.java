package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talrarel.coloringforadults.android.notifications.AlarmReceiver;

import app.ads2.RemoteConfig;

/**
 * Arms the repeating alarm that AlarmReceiver counts down to the daily notification.
 */
public class AlarmScheduler {

    /** Time between two alarms. */
    public static final long ALARM_INTERVAL = AlarmManager.INTERVAL_HOUR * 6;

    private final Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * Number of alarms between two notifications: one day's worth of alarms, so the reminder comes
     * at most once a day.
     */
    public static int getAlarmCount(RemoteConfig config) {
        // A day over six-hour alarms gives 4. The integer division truncates, so an interval that
        // does not divide a day evenly rounds the count down.
        return (int) (AlarmManager.INTERVAL_DAY / ALARM_INTERVAL);
    }

    /**
     * (Re)arms the inexact repeating alarm; the same PendingIntent replaces an earlier one.
     */
    public void scheduleAlarms() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getSystemService can return null; nothing is armed then.
        if (alarmManager == null)
            return;
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 with an Intent for the same receiver matches the earlier PendingIntent,
        // so rescheduling replaces the alarm instead of adding one. Newer Android versions require
        // a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The first alarm fires one interval from now, not immediately. Inexact timing lets the
        // system batch it with other alarms.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + ALARM_INTERVAL, ALARM_INTERVAL, pendingIntent);
    }
}
