// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database is not served).
package com.google.firebase.database;

/**
 * Unlike Firebase's class, there is no getCode() or getDetails().
 */
public class DatabaseError {
    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
