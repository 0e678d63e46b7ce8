/*
 * Checks the reminder alarm and the handling of pushed messages under Robolectric. One test
 * launches the app and reads the alarm it leaves with the shadow AlarmManager. Another calls
 * AlarmReceiver and BootReceiver directly against prepared preferences. The third feeds
 * RemoteMessage data and then a new token to the messaging service. The static helpers fetch the
 * application context and its system services again on each call, so every assertion reads the
 * current shadow state. Apart from TODAY, the tests share no fields, and each writes the
 * preferences it relies on before acting.
 */
package com.talrarel.coloringforadults.android.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.talrarel.coloringforadults.android.activities.PostDetailsActivity;
import com.talrarel.coloringforadults.android.model.Profile;
import com.talrarel.coloringforadults.android.services.MyFirebaseMessagingService;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;
import com.talrarel.coloringforadults.screens.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

import app.ads2.RemoteConfig;
import app.core.ColoringApp;
import app.data.DatabaseHelper;

/** Issue 9: the daily reminder and the pushed messages. */
@RunWith(GlRunner.class)
public class SocialNotificationsTest {

    /**
     * Whole days since the epoch in UTC, by integer division of the milliseconds; for example
     * 1,700,000,000,000 ms / 86,400,000 gives 19675. It is fixed once, when the class loads.
     */
    private static final long TODAY = System.currentTimeMillis() / 86400000L;

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        // The shadow keeps the alarms that were set; peekNextScheduledAlarm returns the next one
        // without removing it, or null when none is set.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
        return alarms.peekNextScheduledAlarm();
    }

    @Test
    public void firstStartSchedulesTheAlarmAndStoresTheDayTheAppWasOpened() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertNotNull(alarm);
        // The alarm must repeat every 6 × 3,600,000 = 21,600,000 ms.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // The PendingIntent's saved Intent must name AlarmReceiver as its component, so the alarm
        // reaches that receiver.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(TODAY, new RemoteConfig(context()).getLastOpenedDay());
        host.close();
    }

    @Test
    public void everyFourthAlarmRemindsOnlyWhenTheAppWasNotOpenedThatDay() {
        SharedPreferences adult = context().getSharedPreferences("AdultPreferences", Context.MODE_PRIVATE);
        // The last opened day is set to yesterday, so the app counts as not opened today. commit
        // writes it before the receiver runs and reads it.
        adult.edit().putLong(RemoteConfig.LAST_OPENED_DAY, TODAY - 1).commit();
        // Each call stands in for one alarm firing. The receiver's own notification and counter
        // are the only effects checked.
        for (int i = 0; i < 5; i++)
            new AlarmReceiver().onReceive(context(), new Intent());
        // the first (no counter yet) and the fifth alarm remind: a day of 6-hour alarms lies between
        assertEquals(1, shadowOf(notifications()).size());
        // The counter lives in a preferences file separate from AdultPreferences and must read 4
        // after the five calls.
        assertEquals(4, context().getSharedPreferences("com.talrarel.coloringforadults.android_ANDROID", Context.MODE_PRIVATE).getInt("ALARM_COUNTER", 0));
        // The notifications are cleared so the next round starts from zero shown.
        notifications().cancelAll();
        // With today stored as the last opened day, four more alarms must show nothing, including
        // the one that would otherwise remind.
        adult.edit().putLong(RemoteConfig.LAST_OPENED_DAY, TODAY).commit();
        for (int i = 0; i < 4; i++)
            new AlarmReceiver().onReceive(context(), new Intent());
        assertEquals(0, shadowOf(notifications()).size());

        // No app is launched in this test, so the alarm found afterwards is expected to come from
        // the boot receiver.
        new BootReceiver().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarm());
    }

    @Test
    public void eachPushCountsAndOpensThePostAndANewTokenIsStored() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering messages.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Each pair links an action type to the counter key it should raise in the coins
        // preferences. null means no counter is checked for that type, though a notification is
        // still expected.
        String[][] kinds = {{"new_follow_post", "WALL_NOTIFICATION_FOLLOW"}, {"new_comment", "WALL_NOTIFICATION_COMMENTS"},
                {"new_like", "WALL_NOTIFICATION_LIKES"}, {"new_comment_on_post", null}};
        SharedPreferences coins = context().getSharedPreferences("com.talrarel.coloringforadults.android_COINS", Context.MODE_PRIVATE);
        for (String[] kind : kinds) {
            // The before values are read inside the loop because earlier messages may already have
            // raised a shared key.
            int before = kind[1] == null ? 0 : coins.getInt(kind[1], 0);
            int shown = shadowOf(notifications()).size();
            Map<String, String> data = new HashMap<>();
            data.put("actionType", kind[0]);
            data.put("title", "t");
            data.put("body", "b");
            // A post id unique to each kind lets the search below tell this message's notification
            // from the ones still showing.
            data.put("postId", "p-" + kind[0]);
            service.onMessageReceived(new RemoteMessage(data));
            if (kind[1] != null)
                assertEquals(kind[0], before + 1, coins.getInt(kind[1], 0));
            assertEquals(kind[0], shown + 1, shadowOf(notifications()).size());
            boolean opensThePost = false;
            // Every shown notification is searched, since earlier ones stay. The flag becomes true
            // if any of them opens PostDetailsActivity with this post id.
            for (Notification n : shadowOf(notifications()).getAllNotifications()) {
                Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
                // The last saved intent is the one on top of the stack the PendingIntent starts.
                Intent details = opens[opens.length - 1];
                opensThePost |= details.getComponent().getClassName().equals(PostDetailsActivity.class.getName())
                        && ("p-" + kind[0]).equals(details.getStringExtra(PostDetailsActivity.POST_ID_EXTRA_KEY));
            }
            assertTrue(kind[0], opensThePost);
        }

        // This flag is set in AdultPreferences before the current user is read below.
        context().getSharedPreferences("AdultPreferences", 0).edit().putInt("FirebaseAuthentication", 1).commit();
        String me = ColoringApp.getServices().getCurrentUser().getUserId();
        Profile profile = new Profile(me);
        profile.setUsername("Me");
        // The profile exists under profiles/<user id> before the token arrives, and the token is
        // then looked up beneath it.
        FirebaseDatabase.getInstance().getReference("profiles/" + me).setValue(profile.toMap());
        service.onNewToken("token-2");
        host.frames(3);
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final Object[] stored = {null};
        DatabaseHelper.getInstance(context()).getRootReference().child("profiles/" + me + "/notificationTokens/token-2")
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    public void onDataChange(com.google.firebase.database.DataSnapshot s) { stored[0] = s.getValue(); }
                    public void onCancelled(com.google.firebase.database.DatabaseError e) { }
                });
        // Frames pass so the single-value read can call back before the assertion.
        host.frames(2);
        // The token path must hold Boolean.TRUE; null here means the read found nothing.
        assertEquals(Boolean.TRUE, stored[0]);
        host.close();
    }
}
