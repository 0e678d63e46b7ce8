/*
 * Answers whether a connected network is active, and keeps a refresh-needed flag in private shared
 * preferences.
 */
package com.talrarel.coloringforadults.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check, and a stored flag telling that the feed was shown from cache and wants a
 * refresh once online.
 */
public abstract class NetworkUtils {

    /**
     * The flag lives in its own preferences file, apart from any other settings.
     */
    private static final String PREFS = "com.talrarel.coloringforadults.android_NETWORK";
    private static final String REFRESH_NEEDED = "REFRESH_NEEDED";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null)
            return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static void setRefreshNeeded(Context context, Boolean needed) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(REFRESH_NEEDED, needed).apply();
    }

    public static boolean isRefreshNeeded(Context context) {
        // Reads false when the flag has never been written.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(REFRESH_NEEDED, false);
    }
}
