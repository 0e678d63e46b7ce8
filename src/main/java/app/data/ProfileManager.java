package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrarel.coloringforadults.android.enums.ProfileStatus;
import com.talrarel.coloringforadults.android.model.Profile;

import app.ads2.AppDataInit;
import app.core.ColoringApp;
import callbacks.ProfileCallback;

/**
 * Knows whether the current user is signed in and has a profile. The answer is kept in the
 * preferences (the id whose profile was seen), so it is right at once after a restart; each
 * lookup of an unknown user starts a check in the database.
 */
public class ProfileManager {

    /**
     * PROFILE_ID holds the id of the last profile set; getStatus counts the profile as created
     * only when it equals the current user id.
     */
    private static final String PREFS = "com.talrarel.coloringforadults.android_PROFILE";
    private static final String PROFILE_ID = "PROFILE_ID";

    private static ProfileManager instance;

    private final Context context;
    private Profile profile;

    private ProfileManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ProfileManager getInstance(Context context) {
        if (instance == null)
            instance = new ProfileManager(context);
        return instance;
    }

    private String getCurrentUserId() {
        // No services or no signed-in user both read as not signed in.
        if (ColoringApp.getServices() == null || ColoringApp.getServices().getCurrentUser() == null)
            return null;
        return ColoringApp.getServices().getCurrentUser().getUserId();
    }

    public ProfileStatus getStatus() {
        String userId = getCurrentUserId();
        if (userId == null)
            return ProfileStatus.NOT_AUTHORIZED;
        String profileId = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PROFILE_ID, null);
        if (userId.equals(profileId))
            return ProfileStatus.PROFILE_CREATED;
        // Every call made while the ids differ starts another lookup. This call still answers
        // NO_PROFILE; a later call sees the result.
        checkProfile(userId);
        return ProfileStatus.NO_PROFILE;
    }

    /** The current user's profile, once it was loaded or created; null before. */
    public Profile getProfile() {
        return profile;
    }

    /** Called when the current user's profile was loaded or written. */
    public void setProfile(Profile profile) {
        this.profile = profile;
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // A null profile clears the stored id, so getStatus answers NO_PROFILE and checks again
        // until a profile is set.
        editor.putString(PROFILE_ID, profile == null ? null : profile.getId());
        editor.apply();
    }

    private void checkProfile(final String userId) {
        // Without a client no lookup runs, and the status stays NO_PROFILE.
        if (AppDataInit.getClient() == null)
            return;
        DatabaseHelper.getInstance(context).getProfileSingleValue(userId, new ProfileCallback<Profile>() {
            @Override
            public void onResult(Profile p) {
                // A reply for a user who signed out or switched during the lookup is dropped. A
                // null reply leaves the state unchanged.
                if (p != null && userId.equals(getCurrentUserId()))
                    setProfile(p);
            }
        });
    }
}
