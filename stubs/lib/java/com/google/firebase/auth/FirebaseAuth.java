// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth is not served): one stand-in account,
// signed in from the start until signOut().
package com.google.firebase.auth;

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

    public synchronized void signOut() {
        currentUser = null;
    }
}
