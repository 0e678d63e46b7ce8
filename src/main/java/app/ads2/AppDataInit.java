/*
 * Keeps one shared DatabaseHelper in a static field. init fetches it from getInstance and calls
 * its init; getOrCreate does that on first use. getClient returns null before any init.
 */
package app.ads2;

import android.content.Context;

import app.data.DatabaseHelper;

public abstract class AppDataInit {

    private static DatabaseHelper client;

    public static DatabaseHelper getClient() {
        return client;
    }

    public static DatabaseHelper getOrCreate(Context context) {
        if (client == null) {
            init(context);
        }
        return client;
    }

    public static void init(Context context) {
        client = DatabaseHelper.getInstance(context);
        client.init();
    }
}
