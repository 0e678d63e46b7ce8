/*
 * Builds AdMob ad requests. Every request carries the request agent and the AdMob network extras
 * read from the settings object, and an ad string is added only when a non-empty one is given.
 */
package app.ads;

import app.adsettings.AdConfig;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    private AdConfig settings;

    public AdRequestFactory(AdConfig settings) {
        this.settings = settings;
    }

    public AdRequest buildRequest() {
        return createBuilder().build();
    }

    public AdRequest buildRequestWithAdString(String adString) {
        // An empty ad string falls back to the plain request. A null string throws here and never
        // reaches the builder.
        if (adString.isEmpty())
            return buildRequest();
        else
            return createBuilder().setAdString(adString).build();
    }

    public AdRequest.Builder createBuilder() {
        return new AdRequest.Builder()
                .setRequestAgent(settings.getRequestAgent())
                .addNetworkExtrasBundle(AdMobAdapter.class, settings.getNetworkExtras());
    }
}
