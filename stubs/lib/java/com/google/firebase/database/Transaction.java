// Stand-in for com.google.firebase.database.Transaction (Firebase Realtime Database is not served).
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final MutableData data;

        Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
