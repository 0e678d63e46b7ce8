package compat;

import android.annotation.TargetApi;
import android.app.NotificationChannel;

/**
 * Builds notification channels (API 26 and later only; callers check the version).
 */
public abstract class NotificationChannelFactory {

    /**
     * The annotation only quiets the lint check; a call below API 26 still fails at run time.
     */
    @TargetApi(26)
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
