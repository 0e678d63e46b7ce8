// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Remote Config is not served): there is
// no config server, so every value is the registered default (or the type's zero value for unknown keys).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> e : defaultsMap.entrySet())
            defaults.put(e.getKey(), String.valueOf(e.getValue()));
        return Tasks.forResult(null);
    }

    /** No server answers, so nothing new is activated (the task's result says so). */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    public synchronized boolean getBoolean(String key) {
        String value = defaults.get(key);
        if (value == null) return false;
        String v = value.toLowerCase();
        // Remote Config also reads "t" as true; here "t" gives false.
        return v.equals("true") || v.equals("1") || v.equals("yes") || v.equals("y") || v.equals("on");
    }

    public synchronized long getLong(String key) {
        String value = defaults.get(key);
        if (value == null) return 0L;
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
