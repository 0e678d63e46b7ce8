// Stand-in for com.unity3d.ads.metadata.MetaData (Unity Ads SDK, not served): values set, then committed
// into the process-wide store the SDK would read.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> pending = new HashMap<>();

    public MetaData(Context context) {
    }

    public synchronized boolean set(String key, Object value) {
        if (key == null || key.isEmpty()) return false;
        pending.put(key, value);
        return true;
    }

    public synchronized void commit() {
        synchronized (MetaData.class) {
            committed.putAll(pending);
        }
    }
}
