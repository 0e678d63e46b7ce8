package com.talrarel.coloringforadults.android.activities;

import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talrarel.coloringforadults.android.enums.ProfileStatus;
import com.talrarel.coloringforadults.android.utils.NetworkUtils;

/**
 * Common base of the social screens: network check, toasts, and the way to login or profile
 * creation.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Asks NetworkUtils with this activity as the context; callers check it before any write so
     * that offline taps only show a toast.
     */
    public boolean isOnline() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showError(String message) {
        // Error text stays on screen longer (LENGTH_LONG) than the short resource toasts.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A user without sign-in or without a profile is sent to LoginActivity, which does both;
     * a created profile needs nothing.
     */
    public void handleProfileStatus(ProfileStatus profileStatus) {
        // profileStatus must not be null, since equals is called on it.
        if (profileStatus.equals(ProfileStatus.NOT_AUTHORIZED) || profileStatus.equals(ProfileStatus.NO_PROFILE)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }
}
