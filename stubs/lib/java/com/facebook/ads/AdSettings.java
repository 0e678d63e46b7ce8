// Stand-in for com.facebook.ads.AdSettings (Facebook Audience Network SDK, not served): the test devices.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    public static synchronized void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
