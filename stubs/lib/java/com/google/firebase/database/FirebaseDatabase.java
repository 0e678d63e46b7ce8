// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database is not served):
// the app's one database, held in memory for the life of the process.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final MemoryTree tree = new MemoryTree();
    private boolean persistenceEnabled;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(tree, new String[0]);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(tree, MemoryTree.split(path));
    }

    /** Disk persistence: the in-memory tree has no disk, so the setting is only kept. */
    public synchronized void setPersistenceEnabled(boolean isEnabled) {
        // No check for earlier use, which the real client rejects by throwing.
        persistenceEnabled = isEnabled;
    }
}
