// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK, not served):
// with no ad server behind it, every load ends in "no fill" on the main thread, so no ad is ever shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        if (adUnitId == null || request == null || callback == null)
            throw new IllegalArgumentException("adUnitId, request and callback must not be null");
        final LoadAdError noFill = new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
        Runnable report = new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(noFill);
            }
        };
        Looper main = Looper.getMainLooper();
        if (main == null) report.run();
        else new Handler(main).post(report);
    }

    public abstract void show(Activity activity);
}
