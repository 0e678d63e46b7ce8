// Stand-in for com.google.ads.consent.ConsentInformation (Google consent SDK, not served): there is no
// consent server, so the device counts as outside the EEA and the stored status (UNKNOWN until one is
// set) comes back on the main thread, after the caller returns, as the SDK's network answer would; with
// no active network the lookup fails, as the SDK's request would.
package com.google.ads.consent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation instance;
    private ConsentStatus status = ConsentStatus.UNKNOWN;
    /**
     * Never set to true here, unlike the SDK, where the server's answer decides it.
     */
    private boolean inEeaOrUnknown = false;
    private Context context;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        if (context != null) instance.context = context.getApplicationContext();
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                if (publisherIds == null || publisherIds.length == 0)
                    listener.onFailedToUpdateConsentInfo("No publisher ids.");
                else if (!online())
                    listener.onFailedToUpdateConsentInfo("No network.");
                else
                    listener.onConsentInfoUpdated(getConsentStatus());
            }
        };
        Looper main = Looper.getMainLooper();
        if (main == null) answer.run();
        else new Handler(main).post(answer);
    }

    private boolean online() {
        NetworkInfo network = context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public synchronized boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public synchronized ConsentStatus getConsentStatus() {
        return status;
    }

    public synchronized void setConsentStatus(ConsentStatus consentStatus) {
        status = consentStatus;
    }
}
