// Stand-in for com.chartboost.sdk.Chartboost (Chartboost SDK, not served): keeps the data-use consents.
package com.chartboost.sdk;

import android.content.Context;

import com.chartboost.sdk.privacy.model.GDPR;

import java.util.HashMap;
import java.util.Map;

public class Chartboost {
    private static final Map<String, String> consents = new HashMap<>();

    public static synchronized void addDataUseConsent(Context context, GDPR consent) {
        consents.put(consent.getPrivacyStandard(), consent.getConsent());
    }
}
