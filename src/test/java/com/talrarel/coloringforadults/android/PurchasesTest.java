/*
 * Drives the whole app through AppHost to check the paywall, purchases, the free category unlocks
 * set by remote config, and the home countdown, with ShadowPlayStore serving the store side. Every
 * test starts from home(), then taps screen coordinates and checks the text dump of the scene.
 * ShadowPlayStore and the app's preferences keep their state within the process, so the @After
 * step clears both and each test begins with no grant and a first-start unlock schedule. The tests
 * call config() once the app is running, and it changes the value the app reads for that key.
 */
package com.talrarel.coloringforadults.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.ColoringApp;
import app.purchase.PurchaseStore;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;
import com.talrarel.coloringforadults.host.ShadowPlayStore;
import com.talrarel.coloringforadults.screens.MainScreen;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 8: the paywall and buying, against the Play Store stand-in (ShadowPlayStore). */
@RunWith(GlRunner.class)
public class PurchasesTest {

    /** The store stand-in's purchases and the app's stored ones outlive the test in this process: they must not reach later tests. */
    @After
    public void forgetGrantedPurchases() {
        // Resetting the store first means flows() starts empty in the next test, so its
        // assertEquals on a one-element list holds.
        ShadowPlayStore.reset();
        // These keys hold the stored purchases and features and the unlock progress: category,
        // bonus, play time, reward, days in a row and the last active day. Removing them returns
        // the free-unlock schedule to a first start.
        for (String key : new String[] {"purchases", "purchasesFeatures", "currentCategory", "currentUnlockBonus", "elapsedTime", "isReward", "rewardCategory", "activeDayInRow", "lastActive"})
            app.prefs.Analytics.getPreferences().remove(key);
        // The removals reach stored preferences only when flushed; without this a later launch
        // could still read the old unlock day.
        app.prefs.Analytics.flushPreferences();
    }

    /**
     * Returns only once billing reports available, so a tap on a product starts a purchase flow
     * instead of doing nothing.
     */
    private AppHost home() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.waitFor("billing", () -> ColoringApp.getServices().isPurchaseAvailable());
        // A few frames let the home screen lay out before tests tap by coordinates.
        host.frames(5);
        return host;
    }

    @Test
    public void paywallShowsTheStoresOffersAndAnUnpaidFlowUnlocksNothing() {
        AppHost host = home();
        host.tap(408, 767); // Premium
        // The dump is taken once after the tap; each label is searched with its quotes, so "$4.99"
        // must be a whole label text and not part of a longer one.
        String screen = host.dump();
        for (String text : new String[] {"PurchaseDialog", "\"Monthly subscription\"", "\"$4.99\"", "\"Yearly subscription\"", "\"$29.99\"",
                "\"No video this time\"", "\"Restore purchases\"", "\"How to unsubscribe\""}) {
            assertTrue(text + " not on the paywall:\n" + screen, screen.contains(text));
        }
        host.tap(240, 551); // the monthly subscription
        host.frames(5);
        // flows() lists each purchase flow started, by product id; one tap gives exactly one
        // entry.
        assertEquals(Arrays.asList("subscription.month"), ShadowPlayStore.flows());
        // The flow started but ShadowPlayStore never granted it, so the subscription must stay
        // off.
        assertFalse(ColoringApp.getEventHandler().hasSubscription());
        assertFalse("the wait spinner stays:\n" + host.dump(), host.dump().contains("LoadingOverlay"));
        host.tap(408, 767); // Premium again, closed by back
        assertTrue(host.dump().contains("PurchaseDialog"));
        host.back();
        assertFalse("back left the paywall open", host.dump().contains("PurchaseDialog"));
    }

    @Test
    public void aGrantedPurchaseUnlocksAndIsStored() throws Exception {
        AppHost host = home();
        assertFalse(ColoringApp.getEventHandler().isPromoDisabled());
        // The grant arrives as if the store completed the purchase; the frames give the app time
        // to handle it.
        ShadowPlayStore.grant("coloringforadults.remove.advertisement");
        host.frames(5);
        assertTrue(ColoringApp.getEventHandler().isPromoDisabled());
        assertTrue("ads still on", ((AndroidLauncher) host.activity()).isAdFree());
        // A new PurchaseStore loads from preferences, so this checks the stored feature rather
        // than in-memory state.
        PurchaseStore stored = new PurchaseStore();
        stored.load();
        assertTrue(stored.hasFeature("coloringforadults.remove.advertisement"));
    }

    /** Sets a remote config value where the app reads it (the Remote Config stand-in serves the app's defaults). */
    @SuppressWarnings("unchecked")
    private static void config(String key, Object value) throws Exception {
        // Reads the private "defaults" map by reflection; values go in through String.valueOf, so
        // 6 is stored as "6" and true as "true".
        java.lang.reflect.Field f = com.google.firebase.remoteconfig.FirebaseRemoteConfig.class.getDeclaredField("defaults");
        f.setAccessible(true);
        ((java.util.Map<String, String>) f.get(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance())).put(key, String.valueOf(value));
    }

    @Test
    public void playingTheConfiguredTimeUnlocksTheNextCategoryAndOpenDownloadsAndOpensIt() throws Exception {
        AppHost host = home();
        config("promoSeconds", 6); // the remote config's play time for a free category, in seconds
        app.purchase.UnlockProgress progress = ColoringApp.getInstance().getOverlay();
        assertTrue(progress.isEnabled());
        assertFalse(ColoringApp.getEventHandler().isPurchased("Japan")); // the first locked category, not bundled
        // The loop has a 20000 ms deadline and stops early once "OPEN" shows; with 6 seconds
        // configured the dialog has ample time.
        long end = System.currentTimeMillis() + 20000;
        while (!host.dump().contains("\"OPEN\"") && System.currentTimeMillis() < end) host.frame();
        assertTrue("no reward dialog:\n" + host.dump(), host.dump().contains("Japan You have been coloring for a while"));
        assertTrue(ColoringApp.getEventHandler().isPurchased("Japan"));
        assertEquals("Japan", progress.getRewardCategory());
        host.tap(141, 490); // OPEN
        host.waitFor("the category screen", () -> host.screen() instanceof app.screens.CategoryScreen);
        // The atlas file exists only if tapping OPEN downloaded the category.
        assertTrue("not downloaded", com.galratec.framework.coloring.dynamicCategories.CategoryManager.getInstance().getCategory("Japan").getAtlasFile().exists());
    }

    @Test
    public void aStartOnALaterDayWithTheConfiguredDaysUnlocksTheNextCategory() {
        AppHost host = home();
        com.badlogic.gdx.Preferences prefs = app.prefs.Analytics.getPreferences();
        java.text.DateFormat days = java.text.DateFormat.getDateInstance();
        assertFalse(ColoringApp.getEventHandler().isPurchased("Japan"));
        host.close(); // leaving the app stores the unlock's day of first use
        // The stored day uses the default DateFormat, so the test builds its expected value with
        // the same format.
        assertEquals(days.format(new java.util.Date()), prefs.getString("lastActive"));
        // that day a day back: the next start is the config's second day (promoDays 2)
        prefs.putString("lastActive", days.format(new java.util.Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000))).flush();
        AppHost again = home();
        again.waitFor("the reward dialog", () -> again.dump().contains("\"OPEN\""));
        assertTrue(again.dump(), again.dump().contains("Japan You have been coloring for a while"));
        assertTrue(ColoringApp.getEventHandler().isPurchased("Japan"));
    }

    /** The countdown label on home: "h:mm:ss" to the next free category, the unlock's own, going down. */
    private static String countdown(AppHost host) {
        // Finds the first label shaped h:mm:ss; a dump holding Label "0:59:58" yields the group
        // "0:59:58".
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("Label \"(\\d+:\\d\\d:\\d\\d)\"").matcher(host.dump());
        assertTrue("no countdown on home:\n" + host.dump(), m.find());
        return m.group(1);
    }

    @Test
    public void homeShowsTheFreeUnlockCountdownWhileItRuns() {
        AppHost host = home();
        String first = countdown(host);
        assertTrue(first, first.matches("1:00:00|0:59:\\d\\d")); // the config's hour of play, just started
        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) host.frame();
        String later = countdown(host);
        // String comparison works because both values have the same width: "0:59:57" sorts before
        // "0:59:59", and "0:59:58" before "1:00:00".
        assertTrue(first + " then " + later, later.compareTo(first) < 0);
    }

    @Test
    public void aLockedPictureOpensThePaywall() {
        AppHost host = home();
        host.tapNamed("Floral");
        host.waitFor("the category screen", () -> host.screen() instanceof app.screens.CategoryScreen);
        host.frames(5);
        assertFalse(ColoringApp.getEventHandler().isPurchased("Floral"));
        host.tap(120, 670); // the fifth picture, locked
        host.frames(3);
        assertTrue("no paywall:\n" + host.dump(), host.dump().contains("PurchaseDialog"));
        // The paywall opens over the category screen without leaving it.
        assertTrue(host.screen() instanceof app.screens.CategoryScreen);
    }

    @Test
    public void duringTheSaleThePaywallSellsTheSalePairAndItsLinkOpensManageSubscription() throws Exception {
        AppHost host = home();
        config("sale", true);
        host.tap(408, 767); // Premium
        String screen = host.dump();
        for (String text : new String[] {"\"Monthly subscription, sale\"", "\"$2.49\"", "\"Yearly subscription, sale\"", "\"$14.99\""})
            assertTrue(text + " not on the paywall:\n" + screen, screen.contains(text));
        // During the sale the regular monthly price must not appear at all.
        assertFalse(screen, screen.contains("\"$4.99\""));
        host.tap(240, 551); // the monthly sale subscription
        host.frames(5);
        assertEquals(Arrays.asList("subscription.month.sale"), ShadowPlayStore.flows());
        host.tap(408, 767);
        host.tap(240, 720); // How to unsubscribe
        // The last intent started is the one from the unsubscribe link.
        android.content.Intent manage = host.started().get(host.started().size() - 1);
        assertEquals("https://support.google.com/googleplay/answer/7018481", manage.getDataString());
    }
}
