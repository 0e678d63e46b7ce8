// Stand-in for Google Play services on the device (host runs only): a Robolectric shadow of the check under
// GoogleApiAvailability.isGooglePlayServicesAvailable (GooglePlayServicesUtilLight).
// Robolectric's device has no signed Play services package, so they count as missing unless a test installs them.
package com.talrarel.coloringforadults.host;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = GooglePlayServicesUtilLight.class, isInAndroidSdk = false)
public class ShadowPlayServices {
    private static boolean installed;

    /** A test's own call: Play services are on the device (true) or missing (false). */
    public static void setInstalled(boolean on) { installed = on; }

    /**
     * This stub ignores minVersion. The real check can report that an update is required.
     */
    @Implementation public static int isGooglePlayServicesAvailable(Context context, int minVersion) {
        return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    @Resetter public static void reset() { installed = false; }
}
