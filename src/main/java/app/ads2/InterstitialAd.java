/*
 * Holds at most one loaded Google Mobile Ads interstitial. loadAd builds a request, optionally
 * non-personalized, and loads it on the UI thread, keeping the ad on success and clearing it on
 * failure. show runs on the UI thread: it shows the held ad, then loads the next one with the last
 * personalization choice, or only loads when no ad is held.
 */
package app.ads2;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.ads.metadata.MetaData;

public class InterstitialAd {

    /**
     * Having no ad yet is not an error: the call only starts a load for a later show.
     */
    private void showAd() {
        Activity activity = this.activity;
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null){
                    interstitialAd.show(activity);
                    // a shown ad is spent: load the next one
                    interstitialAd = null;
                    loadAd(nonPersonalized);
                } else {
                    loadAd(nonPersonalized);
                }
            }
        });
    }

    private final Activity activity;
    private final String adUnitId;
    /**
     * Last value passed to loadAd, reused for the reload after each show.
     */
    private boolean nonPersonalized = false;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd = null;

    public InterstitialAd(Activity context, String adUnitId) {
        this.activity = context;
        this.adUnitId = adUnitId;
    }

    /**
     * A non-personalized request adds the npa=1 extra for the AdMob adapter and commits a Unity
     * Ads metadata entry setting gdpr.consent to false. A personalized request adds neither and
     * does not reset that metadata.
     */
    public void loadAd(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
        AdRequest.Builder builder = new AdRequest.Builder();
        if (nonPersonalized) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            MetaData metaData = new MetaData(activity);
            metaData.set("gdpr.consent", Boolean.FALSE);
            metaData.commit();
        }
        // The builder is filled on the calling thread, while the load itself is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                com.google.android.gms.ads.interstitial.InterstitialAd.load(activity, adUnitId, builder.build(), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        InterstitialAd.this.interstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        InterstitialAd.this.interstitialAd = null;
                    }
                });
            }
        });
    }

    public void show() {
        showAd();
    }

}
