// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served): banner events;
// the app overrides the ones it wants.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Logs here, unlike the SDK's empty default.
     */
    public void onAdLoaded() {
        android.util.Log.d("Ads", "ad loaded");
    }

    public void onAdFailedToLoad(LoadAdError error) {
        android.util.Log.d("Ads", "ad failed to load: " + error);
    }
}
