// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth is not served): the stand-in account.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
