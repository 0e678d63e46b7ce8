/*
 * Receives Firebase Cloud Messaging data messages and turns the supported action types into
 * tappable notifications that open a post. onMessageReceived drops messages without an actionType.
 * handleActionType increments an unread counter in shared preferences for three of the types, and
 * showPostNotification fetches the icon and passes everything to sendNotification.
 * sendNotification takes a fresh pair of numbers from nextRequestId for each notification.
 * onNewToken forwards refreshed registration tokens to DatabaseHelper.
 */
package com.talrarel.coloringforadults.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.AndroidLauncher;
import com.talrarel.coloringforadults.android.activities.PostDetailsActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import util.Logger;

import com.bumptech.glide.Glide;

import app.data.DatabaseHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared by all notifications and advanced twice per notification: once for the PendingIntent
     * request code and once for the notification id. Notifications therefore never replace one
     * another.
     * It starts from the clock, so a restarted process does not reuse the ids of notifications
     * still shown.
     */
    private static int nextRequestId = (int) System.currentTimeMillis();

    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * Four action types are recognised; any other value falls through the switch, and no
     * notification is shown for it.
     */
    private void handleActionType(RemoteMessage remoteMessage) {
        String actionType = remoteMessage.getData().get("actionType");
        Logger.info(TAG, "Message Notification Action Type: " + actionType);

        // The counters live in the preferences file ending in _COINS; commit writes synchronously,
        // so each count is stored before its notification is posted.
        SharedPreferences prefs = getSharedPreferences("com.talrarel.coloringforadults.android_COINS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        switch (actionType) {
            // Comments on a post show a notification but, unlike the other three types, increment
            // no counter.
            case "new_comment_on_post":
                showPostNotification(remoteMessage);
                break;
            case "new_follow_post":
                editor.putInt("WALL_NOTIFICATION_FOLLOW", prefs.getInt("WALL_NOTIFICATION_FOLLOW", 0) + 1);
                editor.commit();
                showPostNotification(remoteMessage);
                break;
            case "new_comment":
                editor.putInt("WALL_NOTIFICATION_COMMENTS", prefs.getInt("WALL_NOTIFICATION_COMMENTS", 0) + 1);
                editor.commit();
                showPostNotification(remoteMessage);
                break;
            case "new_like":
                editor.putInt("WALL_NOTIFICATION_LIKES", prefs.getInt("WALL_NOTIFICATION_LIKES", 0) + 1);
                editor.commit();
                showPostNotification(remoteMessage);
                break;
        }
    }

    private void showPostNotification(RemoteMessage remoteMessage) {
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
        String iconUrl = remoteMessage.getData().get("icon");
        String postId = remoteMessage.getData().get("postId");

        Intent homeActivity = new Intent(this, AndroidLauncher.class);
        Intent postActivity = new Intent(this, PostDetailsActivity.class);
        // postActivity opens the post named by the postId field; sendNotification places the home
        // intent beneath it.
        postActivity.putExtra(PostDetailsActivity.POST_ID_EXTRA_KEY, postId);
        postActivity.putExtra(PostDetailsActivity.HIDE_LIBGDX_FEATURES, true);

        // Blocks until the image is loaded or fails; a failure yields null, and the notification
        // is then built without a large icon.
        Bitmap icon = getBitmapFromUrl(iconUrl);
        sendNotification(title, body, icon, postActivity, homeActivity);
        Logger.info(TAG, "Message Notification Body: " + remoteMessage.getData().get("body"));
    }

    private void sendNotification(String title, String messageBody, Bitmap icon, Intent postActivity, Intent homeActivity) {
        postActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent;
        // With a home intent, getActivities starts both and shows the last one with the launcher
        // underneath, so Back from the post returns into the app.
        if (homeActivity != null) {
            homeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent[] intents = new Intent[2];
            intents[0] = homeActivity;
            intents[1] = postActivity;
            pendingIntent = PendingIntent.getActivities(this, nextRequestId++, intents, PendingIntent.FLAG_IMMUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getActivity(this, nextRequestId++, postActivity, PendingIntent.FLAG_IMMUTABLE);
        }

        // All push notifications share this channel id, which is separate from the
        // DAILY_NOTIFICATION channel used for alarm reminders.
        String channelId = "94856";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_push_notification_small)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setLargeIcon(icon)
                        .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(nextRequestId++, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Guards handleActionType, whose switch on a null string would throw NullPointerException;
        // such messages are logged as errors and ignored.
        if (remoteMessage.getData() == null || remoteMessage.getData().get("actionType") == null) {
            Logger.error(TAG, "onMessageReceived()", new RuntimeException("FCM remoteMessage doesn't contains Action Type"));
            return;
        }

        handleActionType(remoteMessage);
    }

    @Override
    public void onNewToken(String refreshedToken) {
        // Each new token is passed to DatabaseHelper so that the stored registration token matches
        // the one Firebase delivers to.
        super.onNewToken(refreshedToken);
        Logger.info(TAG, "Refreshed token: " + refreshedToken);
        DatabaseHelper.getInstance(getApplicationContext()).updateRegistrationToken(refreshedToken);
    }

    /**
     * Loads the image through Glide, center-cropped to 256 by 256 pixels, with the downloaded
     * source cached on disk. get() waits for the result, so this must not run on the main thread.
     * Any exception is logged and turned into null.
     */
    public Bitmap getBitmapFromUrl(String imageUrl) {
        try {
            return Glide.with(getApplicationContext())
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(256, 256)
                    .get();
        } catch (Exception e) {
            Logger.error(TAG, "getBitmapfromUrl", e);
            return null;
        }
    }
}
