// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage is not served): the upload of one
// file into the in-memory bucket, finished when it is returned; listeners get it as a completed Task.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    /** What an upload reports: the object it wrote and how many bytes. */
    public class TaskSnapshot {
    }

    private final StorageReference reference;
    private final long bytesTransferred;
    /**
     * The byte count and reference above are kept but never exposed: this empty TaskSnapshot has
     * no getBytesTransferred or getStorage, unlike Firebase's.
     */
    private final Task<TaskSnapshot> done;

    UploadTask(StorageReference reference, long bytesTransferred, Exception exception) {
        this.reference = reference;
        this.bytesTransferred = bytesTransferred;
        this.done = exception == null ? Tasks.forResult(new TaskSnapshot()) : Tasks.forException(exception);
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        done.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) {
        done.addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
        done.addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        done.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity activity, OnFailureListener listener) {
        done.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor executor, OnFailureListener listener) {
        done.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        done.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        done.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        done.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return done.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return done.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return done.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        // Fixed false, since this stub offers no cancel, unlike Firebase's UploadTask.
        return false;
    }

    @Override
    public boolean isComplete() {
        // Fixed true because the upload has ended before the task is returned; Firebase's
        // completes later.
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return done.isSuccessful();
    }
}
