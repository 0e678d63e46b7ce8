package app.ads2;

import android.content.Context;

import app.data.NavigationHelper;

public abstract class AppDataInit {

    private static NavigationHelper client;

    public static NavigationHelper getClient() {
        return client;
    }

    public static NavigationHelper getOrCreate(Context context) {
        if (client == null) {
            init(context);
        }
        return client;
    }

    public static void init(Context context) {
        client = NavigationHelper.getInstance(context);
        client.init();
    }
}
