// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage is not served): the finished
// upload of one file into the in-memory bucket.
package com.google.firebase.storage;

public class UploadTask {
    private final StorageReference reference;
    private final long bytesTransferred;
    private final Exception exception;

    UploadTask(StorageReference reference, long bytesTransferred, Exception exception) {
        this.reference = reference;
        this.bytesTransferred = bytesTransferred;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public StorageReference getReference() {
        return reference;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }
}
