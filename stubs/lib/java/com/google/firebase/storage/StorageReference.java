// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage is not served).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+", "");
        return new StorageReference(storage, bucket, path.isEmpty() ? child : path.replaceAll("/+$", "") + "/" + child);
    }

    /** Stores the bytes of a file: Uri at once; the task holds the outcome. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        try {
            // Only file: Uris are read, unlike Firebase, which also takes content: Uris through
            // the ContentResolver.
            if (!"file".equals(uri.getScheme()) || uri.getPath() == null)
                throw new IOException("Only file: Uris can be read here: " + uri);
            byte[] bytes = Files.readAllBytes(new File(uri.getPath()).toPath());
            synchronized (storage) {
                storage.objects.put("gs://" + bucket + "/" + path, bytes);
                storage.metadata.put("gs://" + bucket + "/" + path, metadata);
            }
            return new UploadTask(this, bytes.length, null);
        } catch (IOException e) {
            return new UploadTask(this, 0, e);
        }
    }

    /** The stored object's bytes; fails when there is none or it is larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes;
        synchronized (storage) {
            bytes = storage.objects.get(toString());
        }
        if (bytes == null || bytes.length > maxDownloadSizeBytes)
            return Tasks.forException(new IOException((bytes == null ? "Object does not exist at location: " : "Object is larger than the maximum: ") + this));
        return Tasks.forResult(bytes);
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
