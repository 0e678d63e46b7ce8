/*
 * Lets the user pick a user name and creates their profile, signing in anonymously first when no
 * Firebase user exists yet. On start it also checks whether the signed-in user already has a
 * profile and, if so, adopts it and closes with RESULT_OK without asking. A tap on the button runs
 * the checks, sign-in and profile write in order. Each success path caches the profile in
 * ProfileManager before finishing.
 */
package com.talrarel.coloringforadults.android.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.talrarel.coloringforadults.R;
import com.talrarel.coloringforadults.android.model.Profile;

import app.core.ColoringApp;
import app.data.DatabaseHelper;
import app.data.ProfileManager;
import callbacks.ProfileCallback;
import callbacks.ProfileUpdateCallback;

/**
 * Signs the user in (when needed) and creates the profile under the chosen user name. Ends with
 * RESULT_OK once the profile is written.
 */
public class LoginActivity extends BaseActivity {

    private EditText usernameInput;
    private Button createButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameInput = findViewById(R.id.usernameEditText);
        createButton = findViewById(R.id.createProfileButton);
        progressBar = findViewById(R.id.loginProgressBar);
        // The spinner starts hidden whatever the layout says; setBusy shows it only while a
        // sign-in or write is pending.
        progressBar.setVisibility(View.GONE);

        // A signed-in user whose profile exists already (e.g. after a reinstall) needs no new one.
        final String userId = ColoringApp.getServices().getCurrentUser().getUserId();
        // With no user id there can be no stored profile, so the lookup is skipped and the user
        // goes straight to the form.
        if (userId != null) {
            DatabaseHelper.getInstance(this).getProfileSingleValue(userId, new ProfileCallback<Profile>() {
                @Override
                public void onResult(Profile profile) {
                    // A null profile leaves the form on screen so the user can create one.
                    if (profile != null) {
                        ProfileManager.getInstance(LoginActivity.this).setProfile(profile);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name like "  Ann " become "Ann", and a name of only spaces
                // counts as empty and is rejected.
                final String username = usernameInput.getText().toString().trim();
                if (username.isEmpty()) {
                    usernameInput.setError(getString(R.string.error_username_empty));
                    return;
                }
                if (!isOnline()) {
                    showToast(R.string.internet_connection_failed);
                    return;
                }
                // The button stays disabled from here until sign-in fails or the profile write
                // reports back, so a second tap cannot start a second request.
                setBusy(true);
                // An existing Firebase user (anonymous or not) is reused; only when there is none
                // is an anonymous sign-in started.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    createProfile(username);
                } else {
                    // Passing the activity scopes the listener to it, so Play Services drops the
                    // listener when the activity stops.
                    FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                createProfile(username);
                            } else {
                                // Failure re-enables the button so the user can try again.
                                setBusy(false);
                                showToast(R.string.error_login_failed);
                            }
                        }
                    });
                }
            }
        });
    }

    private void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        createButton.setEnabled(!busy);
    }

    private void createProfile(String username) {
        // The id is read from the app's services rather than from FirebaseAuth, so it can still be
        // null right after a successful sign-in; that case is reported as a login failure.
        String userId = ColoringApp.getServices().getCurrentUser().getUserId();
        if (userId == null) {
            setBusy(false);
            showToast(R.string.error_login_failed);
            return;
        }
        // The profile is keyed by the user id and carries the trimmed name and the Google id from
        // the same services.
        final Profile profile = new Profile(userId);
        profile.setUsername(username);
        profile.setGoogleID(ColoringApp.getServices().getCurrentUser().getGoogleId());
        DatabaseHelper.getInstance(this).createOrUpdateProfile(profile, new ProfileUpdateCallback() {
            @Override
            public void onResult(boolean success) {
                // Busy is cleared on both outcomes; on failure the form stays open for a retry.
                setBusy(false);
                if (success) {
                    // The cache is filled before finishing, so whatever screen receives RESULT_OK
                    // can read the new profile at once.
                    ProfileManager.getInstance(LoginActivity.this).setProfile(profile);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.error_login_failed);
                }
            }
        });
    }
}
