// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (Remote Config is not served).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        /**
         * Lacking Firebase's setMinimumFetchIntervalInSeconds, every build keeps this 12-hour
         * default.
         */
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
