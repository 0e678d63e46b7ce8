package app.ads2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the daily reminder: the day the app was last opened and whether reminders are on,
 * kept in the "AdultPreferences" file.
 */
public class RemoteConfig {
    public static final String LAST_OPENED_DAY = "lastOpenedDay";
    public static final String NOTIFICATION_ENABLED = "dailyNotificationEnabled";

    private final SharedPreferences preferences;

    public RemoteConfig(Context context) {
        // Every reader and writer of these keys must use this same file name. MODE_PRIVATE keeps
        // the file to this app.
        preferences = context.getSharedPreferences("AdultPreferences", Context.MODE_PRIVATE);
    }

    /** Whole UTC days since the epoch of the last opening, or -1 before the first one. */
    public long getLastOpenedDay() {
        return preferences.getLong(LAST_OPENED_DAY, -1L);
    }

    public boolean isNotificationEnabled() {
        // Reminders count as on until the key is written.
        return preferences.getBoolean(NOTIFICATION_ENABLED, true);
    }
}
