/*
 * Checks that restoring a subscription stores an expiry counted in milliseconds from the purchase
 * time: 32 days for a month, 366 for a yearly sale. The restore goes through the host's purchase
 * listener. Preferences are reloaded so the value is read back from storage, and after a refresh
 * the event handler reports an active subscription.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import app.HeadlessHost;
import app.core.ColoringApp;
import app.prefs.Analytics;

public class PurchaseManagerTest {
    /**
     * Declared long, so products such as 366 days stay clear of int overflow.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void startHost() throws Exception {
        HeadlessHost.start();
    }

    private static long expiryAfterRestoring(String sku, long purchaseTime) {
        HeadlessHost.purchaseListener.onPurchasesRestored(Collections.singletonList(sku), true, purchaseTime);
        HeadlessHost.reloadPreferences();
        return Analytics.getPreferences().getLong("subscriptionDate");
    }

    @Test
    public void subscriptionsRunFromThePurchaseTimeInMilliseconds() {
        long now = TimeUtils.millis();
        assertEquals(now + 32 * DAY, expiryAfterRestoring("subscription.month", now));
        assertEquals(now + 366 * DAY, expiryAfterRestoring("subscription.year.sale", now));

        ColoringApp.getEventHandler().refresh();
        assertTrue(ColoringApp.getEventHandler().hasSubscription());
    }
}
