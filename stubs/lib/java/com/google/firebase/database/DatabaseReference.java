// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database is not served):
// one location of the in-memory tree; writes complete at once and notify the listeners on the main thread.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(MemoryTree tree, String[] path) {
        super(tree, path);
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /**
     * Unlike Firebase, path segments are not checked, so keys with . # $ [ ] are accepted.
     */
    public DatabaseReference child(String pathString) {
        String[] extra = MemoryTree.split(pathString);
        String[] full = Arrays.copyOf(path, path.length + extra.length);
        System.arraycopy(extra, 0, full, path.length, extra.length);
        return new DatabaseReference(tree, full);
    }

    /** A child under a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(PushKeys.next());
    }

    public Task<Void> setValue(Object value) {
        tree.set(path, value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        tree.set(path, value);
        complete(listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Each key is a path below this location, written with its value (null removes it). */
    public Task<Void> updateChildren(Map<String, Object> update) {
        // Firebase applies the whole update atomically; here each key is its own write, so
        // listeners may fire once per key and see partial states.
        for (Map.Entry<String, Object> e : update.entrySet())
            child(e.getKey()).setValue(e.getValue());
        return Tasks.forResult(null);
    }

    public void runTransaction(final Transaction.Handler handler) {
        final boolean committed;
        synchronized (tree) {
            MutableData data = new MutableData(getKey(), tree.get(path));
            // Unlike Firebase, doTransaction runs once, under the tree's lock, on the stored
            // value, never on a null or stale cache.
            Transaction.Result result = handler.doTransaction(data);
            committed = result != null && result.success;
            if (committed) tree.set(path, result.data.value());
        }
        final DataSnapshot snapshot = new DataSnapshot(getKey(), tree.get(path));
        MemoryTree.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, committed, snapshot);
            }
        });
    }

    private void complete(final CompletionListener listener) {
        if (listener == null) return;
        MemoryTree.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    @Override
    public String toString() {
        return "memory:/" + MemoryTree.join(path);
    }

    /** 20-character keys: 8 for the time in ms, 12 random ones counted up within one ms. */
    static final class PushKeys {
        private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
        private static final SecureRandom RANDOM = new SecureRandom();
        private static long lastTime;
        private static final int[] last = new int[12];

        static synchronized String next() {
            long now = System.currentTimeMillis();
            boolean same = now <= lastTime;
            if (same) now = lastTime;
            lastTime = now;
            char[] time = new char[8];
            for (int i = 7; i >= 0; i--) {
                time[i] = CHARS.charAt((int) (now % 64));
                now /= 64;
            }
            if (!same) {
                for (int i = 0; i < 12; i++) last[i] = RANDOM.nextInt(64);
            } else {
                int i = 11;
                while (i >= 0 && last[i] == 63) last[i--] = 0;
                if (i >= 0) last[i]++;
            }
            StringBuilder key = new StringBuilder(20).append(time);
            for (int v : last) key.append(CHARS.charAt(v));
            return key.toString();
        }
    }
}
