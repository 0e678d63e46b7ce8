package app.adsettings;

import android.os.Bundle;

/**
 * Settings every ad request carries: the request agent and the AdMob extras bundle.
 */
public interface AdConfig {

    String getRequestAgent();

    /**
     * The bundle is attached as network extras to every ad request.
     */
    Bundle getNetworkExtras();
}
