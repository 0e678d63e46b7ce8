// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage is not served): the buckets as
// in-memory maps of object path to bytes and metadata.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, StorageMetadata> metadata = new HashMap<>();
    long maxUploadRetryTimeMillis = 600000L;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public void setMaxUploadRetryTimeMillis(long maxTransferRetryMillis) {
        // Kept but never read here, where Firebase uses it to limit upload retries.
        this.maxUploadRetryTimeMillis = maxTransferRetryMillis;
    }

    /** A "gs://bucket/path" address. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (!fullUrl.startsWith("gs://"))
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        String rest = fullUrl.substring(5);
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash + 1);
        return new StorageReference(this, bucket, path);
    }
}
