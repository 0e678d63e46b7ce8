/*
 * Re-registers the notification alarms through AlarmScheduler.scheduleAlarms each time this
 * receiver gets a broadcast.
 */
package com.talrarel.coloringforadults.android.notifications;

import alarm.AlarmScheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new AlarmScheduler(context).scheduleAlarms();
    }
}
