// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback (Google Mobile Ads SDK, not served).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Both methods log; the SDK's defaults do nothing.
 */
public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
        android.util.Log.d("Ads", "interstitial loaded");
    }

    public void onAdFailedToLoad(LoadAdError error) {
        android.util.Log.d("Ads", "interstitial failed to load: " + error);
    }
}
