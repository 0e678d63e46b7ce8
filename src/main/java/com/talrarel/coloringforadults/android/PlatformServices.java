/*
 * Keeps at most one loaded interstitial in the ad field, and the loading flag blocks a second
 * request while one is outstanding. All three readiness checks report that same ad. attach must
 * come first: without an activity, load returns at once and showInterstitial only runs its action.
 */
package com.talrarel.coloringforadults.android;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * The full-screen ad behind the launcher's interstitial and rewarded-video calls: one AdMob
 * interstitial, loaded once attached (non-personalized while consent is required) and loaded
 * again after each show. An action given to showInterstitial runs after the ad, or at once when
 * no ad is ready.
 */
public class PlatformServices {
    static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_UNIT_ID";

    private Activity activity;
    private boolean consentRequired;
    private boolean loading;
    private InterstitialAd ad;

    public void attach(Activity activity) {
        this.activity = activity;
        load();
    }

    /** Requests from now on are non-personalized while consent is required. */
    public void setConsentRequired(boolean consentRequired) {
        this.consentRequired = consentRequired;
        // A load starts here only when no ad is waiting, so an ad that is already loaded keeps the
        // consent setting it was requested with.
        if (ad == null)
            load();
    }

    public boolean isInterstitialReady() {
        return ad != null;
    }

    public boolean isVideoReady() {
        return ad != null;
    }

    public boolean isRewardedReady() {
        return ad != null;
    }

    public void showInterstitial(final Runnable afterAd) {
        if (activity == null) {
            if (afterAd != null)
                afterAd.run();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad is taken out of the field before it is shown, so the readiness checks
                // turn false and load's ad != null guard lets the next request go out.
                InterstitialAd shown = ad;
                ad = null;
                if (shown != null)
                    shown.show(activity);
                if (afterAd != null)
                    afterAd.run();
                load();
            }
        });
    }

    private void load() {
        if (activity == null || loading || ad != null)
            return;
        loading = true;
        // The builder takes the consent flag as it is at call time and is built on the UI thread
        // inside the posted Runnable.
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (consentRequired) {
            Bundle extras = new Bundle();
            // npa set to "1" in the AdMob adapter extras asks for a non-personalized ad.
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.load(activity, AD_UNIT_ID, builder.build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        loading = false;
                        ad = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load clears loading and leaves no ad, and nothing here retries.
                        // The next attach, consent change while empty, or show starts a new
                        // request.
                        loading = false;
                        ad = null;
                    }
                });
            }
        });
    }
}
