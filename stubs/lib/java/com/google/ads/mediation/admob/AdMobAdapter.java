// Stand-in for com.google.ads.mediation.admob.AdMobAdapter (Google Mobile Ads SDK, not served): the class
// that names AdMob's own extras bundle in AdRequest.Builder.addNetworkExtrasBundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    public AdMobAdapter() {
    }
}
