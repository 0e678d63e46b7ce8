// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging is not
// served): the service base class whose hooks receive pushed messages and new tokens.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** Hook for a pushed message; the base class takes no action of its own. */
    public void onMessageReceived(RemoteMessage message) {
        android.util.Log.d("FirebaseMessaging", "message not handled: " + message.getData());
    }

    /** Hook for a new registration token; the base class takes no action of its own. */
    public void onNewToken(String token) {
        android.util.Log.d("FirebaseMessaging", "new token: " + token);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
