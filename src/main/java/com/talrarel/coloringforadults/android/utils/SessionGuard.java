package com.talrarel.coloringforadults.android.utils;

import android.app.Activity;
import android.content.Intent;

import com.talrarel.coloringforadults.android.AndroidLauncher;

import app.ads2.AppDataInit;
import app.core.ColoringApp;

/**
 * The social screens need the game host: its services and the Firebase data set up by the
 * launcher. When the process was restarted straight into such a screen, they are missing.
 */
public abstract class SessionGuard {

    /**
     * Returns true when the session is lost: then the launcher is started and the activity is
     * finished, and the caller stops its onCreate.
     */
    public static boolean checkSession(Activity activity) {
        // Both must be present; either one missing means the process came back without the
        // launcher.
        if (ColoringApp.getServices() != null && AppDataInit.getClient() != null)
            return false;
        Intent intent = new Intent(activity, AndroidLauncher.class);
        // CLEAR_TOP drops any activities above an existing launcher instance in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Finished so that Back does not return to the screen without its session.
        activity.finish();
        return true;
    }
}
