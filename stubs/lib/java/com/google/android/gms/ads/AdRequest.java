// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not served): the targeting
// of one ad request.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    /** The SDK's "no fill" error code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<String, Bundle> networkExtras;
    private final String requestAgent;
    private final String adString;

    /**
     * The built request only holds its extras, agent and ad string; nothing ever reads them, since
     * the stub AdView answers every load with no fill.
     */
    AdRequest(Builder builder) {
        this.networkExtras = new HashMap<>(builder.networkExtras);
        this.requestAgent = builder.requestAgent;
        this.adString = builder.adString;
    }

    public static class Builder {
        private final Map<String, Bundle> networkExtras = new HashMap<>();
        private String requestAgent;
        private String adString;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass.getName(), networkExtras);
            return this;
        }

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public Builder setAdString(String adString) {
            this.adString = adString;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
