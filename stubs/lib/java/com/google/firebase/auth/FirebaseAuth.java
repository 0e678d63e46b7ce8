// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is not served): one stand-in account,
// signed in from the start until signOut(); an anonymous sign-in brings a new account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser = new FirebaseUser("standin-user-0001");

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The signed-in account, or null after signOut(). */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in a new anonymous account unless one is signed in already; the task has it. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null)
            currentUser = new FirebaseUser("anon-" + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        final FirebaseUser user = currentUser;
        // Already complete, unlike the SDK's task, which waits on the server.
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
