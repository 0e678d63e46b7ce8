// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served): keeps the request
// configuration and reports initialization done, on the main thread like the SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) return;
        final InitializationStatus status = new InitializationStatus() { };
        onMainThread(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(status);
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        // Only stored; nothing here reads it back, unlike the SDK, which applies it to later
        // requests.
        requestConfiguration = configuration;
    }

    static void onMainThread(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main == null) runnable.run();
        else new Handler(main).post(runnable);
    }
}
