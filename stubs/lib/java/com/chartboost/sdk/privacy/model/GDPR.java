// Stand-in for com.chartboost.sdk.privacy.model.GDPR (Chartboost SDK, not served): a GDPR consent value.
package com.chartboost.sdk.privacy.model;

public class GDPR {
    public enum GDPR_CONSENT {
        NON_BEHAVIORAL("0"), BEHAVIORAL("1");

        private final String value;

        GDPR_CONSENT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final GDPR_CONSENT consent;

    public GDPR(GDPR_CONSENT consent) {
        this.consent = consent;
    }

    public String getPrivacyStandard() {
        return "gdpr";
    }

    public String getConsent() {
        return consent.getValue();
    }
}
