/*
 * Starts the Facebook SDK's in-app purchase logging once enabled. enableIfNeeded sets the
 * initialized flag and calls enableLogging. enableLogging uses the auto logger when the app's
 * meta-data declares Play Billing major version 2 or higher and the IapLoggingLib2 feature is on,
 * and the activity lifecycle tracker otherwise. Each method first asks CrashShieldHandler whether
 * the class is marked as crashing, returns early if so, and hands any thrown error back to it.
 */
package billing.iap;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.facebook.FacebookSdk;
import com.facebook.internal.FeatureManager;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.text.StringsKt;

import com.facebook.appevents.iap.InAppPurchaseActivityLifecycleTracker;
import com.facebook.appevents.iap.InAppPurchaseAutoLogger;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

public final class BillingGate {

    /**
     * Gates enableLogging: a call made before enableIfNeeded does nothing.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static final BillingGate instance = new BillingGate();

    private BillingGate() {
    }

    public static final void enableIfNeeded() {
        if (CrashShieldHandler.isObjectCrashing(BillingGate.class)) {
            return;
        }

        try {
            BillingGate.initialized.set(true);
            BillingGate.enableLogging();
        } catch (Throwable e) {
            CrashShieldHandler.handleThrowable(e, BillingGate.class);
        }

    }

    public static final void enableLogging() {
        if (CrashShieldHandler.isObjectCrashing(BillingGate.class)) {
            return;
        }

        try {
            if (initialized.get()) {
                // The V2 check comes first; without V2 or without the feature flag, control falls
                // through to the lifecycle tracker.
                if (instance.hasBillingLibraryV2()) {
                    if (FeatureManager.isEnabled(FeatureManager.Feature.IapLoggingLib2)) {
                        InAppPurchaseAutoLogger.startIapLogging(FacebookSdk.getApplicationContext());
                        return;
                    }
                }

                InAppPurchaseActivityLifecycleTracker.startIapLogging();
            }

        } catch (Throwable e) {
            CrashShieldHandler.handleThrowable(e, BillingGate.class);
        }
    }

    /**
     * Reads the billing client version from the app's manifest meta-data. A missing value or any
     * exception counts as not V2.
     */
    private final boolean hasBillingLibraryV2() {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return false;
        } else {
            try {
                Context context = FacebookSdk.getApplicationContext();
                // GET_META_DATA requests the application's meta-data
                ApplicationInfo applicationInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

                if (applicationInfo != null) {
                    String version = applicationInfo.metaData.getString("com.google.android.play.billingclient.version");
                    if (version == null) {
                        return false;
                    }

                    // Splits on dots into at most 3 parts and parses the first: "5.2.1" gives 5,
                    // so true, and "1.2" gives 1, so false. A non-numeric major part throws
                    // NumberFormatException, which the Exception catch turns into false.
                    String majorVersion = StringsKt.split(version, new String[]{"."}, false, 3).get(0);
                    if (Integer.parseInt(majorVersion) >= 2) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // treated as an older billing library
            } catch (Throwable e) {
                CrashShieldHandler.handleThrowable(e, this);
            }

            return false;
        }
    }

}
