/*
 * Checks that PurchaseStore keeps purchased categories, features and the subscription across a
 * save, a preferences reload and a fresh load. A palette unlocked in its own preferences file also
 * shows as the custom1 feature after loading. A lifetime subscription counts as active even with a
 * past date, while a month whose date has passed does not.
 */
package app.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;

import app.HeadlessHost;

public class PurchaseStoreTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void startHost() throws Exception {
        HeadlessHost.start();
    }

    private static PurchaseStore reloaded() {
        // Reloading the preferences before the new store loads makes the checks read what save
        // persisted.
        HeadlessHost.reloadPreferences();
        PurchaseStore store = new PurchaseStore();
        store.load();
        return store;
    }

    @Test
    public void purchasesFeaturesAndSubscriptionAreKeptAcrossAReload() {
        PurchaseStore store = new PurchaseStore();
        store.load();
        store.addPurchase("Animals");
        store.addPurchase("Floral");
        store.addFeature("coloringforadults.remove.advertisement");
        store.setSubscription("subscription.year", TimeUtils.millis() + DAY);
        store.save();
        // The unlock flag is written straight into the palette's own preferences, not through the
        // store, yet loading is expected to report it as a feature.
        Gdx.app.getPreferences("CustomPalette1").putBoolean("unlock", true).flush();

        PurchaseStore again = reloaded();
        assertTrue(again.isPurchased("Animals"));
        assertTrue(again.isPurchased("Floral"));
        assertFalse(again.isPurchased("Faces"));
        assertTrue(again.hasFeature("coloringforadults.remove.advertisement"));
        assertTrue(again.hasFeature("coloringforadults.palette.custom1"));
        assertTrue(again.hasActiveSubscription());
    }

    @Test
    public void lifetimeIsKeptAndAnExpiredMonthIsCleared() {
        PurchaseStore store = new PurchaseStore();
        // The expiry lies a day in the past, which a lifetime subscription is expected to ignore.
        store.setSubscription("subscription.lifetime", TimeUtils.millis() - DAY);
        store.save();
        assertTrue(reloaded().hasActiveSubscription());

        // The same store is reused, so this month entry replaces the lifetime one before saving.
        store.setSubscription("subscription.month", TimeUtils.millis() - DAY);
        store.save();
        assertFalse(reloaded().hasActiveSubscription());
    }
}
