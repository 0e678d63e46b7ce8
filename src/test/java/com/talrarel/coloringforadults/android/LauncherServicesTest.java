/*
 * Drives the Android launcher under the GL runner. Each test first brings the app to its main
 * screen. Some tests then tap home's bottom bar and compare the last started intent. Others set up
 * consent or network conditions and check the consent state and what the ad partners were told.
 * The rest call the launcher's service and ad methods directly. Calls that post work to the UI are
 * followed by a frame or more before the assertions, and private fields are reached by reflection.
 */
package com.talrarel.coloringforadults.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import app.ads2.ConsentState;
import com.badlogic.gdx.graphics.Pixmap;
import com.google.ads.consent.ConsentInformation;
import com.talrarel.coloringforadults.host.AppHost;
import com.talrarel.coloringforadults.host.GlRunner;
import com.talrarel.coloringforadults.host.ShadowPlayServices;
import com.talrarel.coloringforadults.screens.MainScreen;
import java.lang.reflect.Field;
import app.colorpicker.QuitDialog;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: home's bottom bar, the ads' consent and the launcher's services the game calls. */
@RunWith(GlRunner.class)
public class LauncherServicesTest {

    /**
     * Returns a host on the main screen after five more frames. Unlike the palette tests, it does
     * not wait for billing.
     */
    private static AppHost home() {
        AppHost host = new AppHost().launch();
        host.waitFor("MainScreen", () -> host.screen() instanceof MainScreen);
        host.frames(5);
        return host;
    }

    private static String last(AppHost host) {
        // Takes the most recent intent the activity started and throws if none was started. It
        // formats the intent as the action, a space and the data string, so a missing URI reads
        // "null".
        Intent i = host.started().get(host.started().size() - 1);
        return i.getAction() + " " + i.getDataString();
    }

    @Test
    public void bottomBarOpensTheStoreRatingAndTheFacebookPageAndThePromoItsStorePage() throws Exception {
        AppHost host = home();
        host.tap(72, 767); // Rate
        // Rate opens the store page of the app's own package.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + host.activity().getPackageName(), last(host));
        host.tap(240, 767); // Like it: no Facebook app here, so its web page
        assertTrue(last(host), last(host).startsWith(Intent.ACTION_VIEW + " https://www.facebook.com/"));
        // promoActor is a private field of MainScreen, read here from the current screen.
        java.lang.reflect.Field promo = com.talrarel.coloringforadults.screens.MainScreen.class.getDeclaredField("promoActor");
        promo.setAccessible(true);
        ((com.badlogic.gdx.scenes.scene2d.Actor) promo.get(host.screen())).setName("promo"); // the promo banner has no name of its own
        host.tapNamed("promo");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.promostudio.happycolors", last(host)); // the package the promo server names
    }

    @Test
    public void inTheEeaWithUnknownConsentTheFormShowsAndAdsStayNonPersonalised() throws Exception {
        // Sets the in-EEA-or-unknown flag on the consent library's singleton. getInstance(null) is
        // used only to reach that instance.
        Field eea = ConsentInformation.class.getDeclaredField("inEeaOrUnknown");
        eea.setAccessible(true);
        eea.set(ConsentInformation.getInstance(null), true);
        // Reports Play services as installed for this test.
        ShadowPlayServices.setInstalled(true);
        try {
            AppHost host = home();
            // The consent form is found as the latest alert dialog.
            assertNotNull("no consent form", ShadowAlertDialog.getLatestAlertDialog());
            assertFalse(ConsentState.personalizedAds);
            assertNotNull("no banner", ((AndroidLauncher) host.activity()).adView);
            // "0 false" means Chartboost's gdpr entry is 0 and Unity's gdpr.consent is false.
            assertEquals("Chartboost and Unity told of no consent", "0 false", partnerConsent());
            ((AndroidLauncher) host.activity()).reload(); // the next interstitial
            // After the reload only Unity is told again. Chartboost's map was cleared by the last
            // call and has no gdpr entry, so that half reads "null".
            assertEquals("Unity told of no consent", "null false", partnerConsent());
        } finally {
            // Reset in finally, so a failed assertion still leaves later tests outside the EEA.
            eea.set(ConsentInformation.getInstance(null), false); // the stand-in's instance outlives the test
        }
    }

    /** The GDPR consent the ad setup gave Chartboost and Unity since the last call (their stand-ins keep it). */
    private static String partnerConsent() throws Exception {
        Field chartboost = com.chartboost.sdk.Chartboost.class.getDeclaredField("consents");
        Field unity = com.unity3d.ads.metadata.MetaData.class.getDeclaredField("committed");
        chartboost.setAccessible(true);
        unity.setAccessible(true);
        // Both maps are static fields, so they are read with get(null).
        java.util.Map<?, ?> c = (java.util.Map<?, ?>) chartboost.get(null), u = (java.util.Map<?, ?>) unity.get(null);
        String given = c.get("gdpr") + " " + u.get("gdpr.consent");
        // Clearing both maps means the next call reports only what was set since this one. A key
        // that was not set again reads "null".
        c.clear();
        u.clear();
        return given;
    }

    @Test
    public void withNoNetworkAtStartTheConsentLookupFailsAndAdsAreNonPersonalised() throws Exception {
        ShadowPlayServices.setInstalled(true);
        // Removes the active network before launch, so the app starts with no connection.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppHost host = home();
        assertFalse(ConsentState.personalizedAds);
        assertNotNull("no banner", ((AndroidLauncher) host.activity()).adView);
        assertEquals("Chartboost and Unity told of no consent", "0 false", partnerConsent());
    }

    @Test
    public void servicesTheGameCalls() {
        AppHost host = home();
        AndroidLauncher launcher = (AndroidLauncher) host.activity();
        launcher.showToast("hello");
        host.frames(2);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isNetworkAvailable());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 200000, 100000, 100000); // 4 kB blocks
        // 100000 available blocks × 4096 bytes = 409,600,000 bytes. Integer division by 1,048,576
        // gives 390 MB.
        assertEquals(100000L * 4096 / (1024 * 1024), launcher.getFreeSpaceMb());
        Pixmap thumb = launcher.prepareImage(new Pixmap(1200, 1600, Pixmap.Format.RGBA8888));
        // The width must be above a third and at most two thirds of the host width. The next check
        // keeps the 1200x1600 source's 4:3 height-to-width ratio (1.333) within 0.01.
        assertTrue("thumbnail " + thumb.getWidth(), thumb.getWidth() > host.width / 3 && thumb.getWidth() <= 2 * host.width / 3);
        assertEquals(1600f / 1200f, (float) thumb.getHeight() / thumb.getWidth(), 0.01f);
        // openUrl starts its intent on the UI side, so a frame runs before the last intent is
        // read.
        launcher.openUrl("http://studio.example/");
        host.frames(1);
        assertEquals(Intent.ACTION_VIEW + " http://studio.example/", last(host));
        // openLink turns a package name into a store details URI.
        launcher.openLink("com.example.other");
        host.frames(1);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.other", last(host));
        // The notification channel with this id must exist once the launcher has started.
        assertNotNull(launcher.getSystemService(NotificationManager.class).getNotificationChannel("94856"));
    }

    @Test
    public void backAsksToQuitAndQuitsOnYes() throws Exception {
        AppHost host = home();
        host.back();
        host.frames(30); // the dialog fades in
        // MainScreen's stage is private. Its top-level actors are scanned, and the last QuitDialog
        // found is kept.
        Field f = MainScreen.class.getDeclaredField("stage");
        f.setAccessible(true);
        QuitDialog dialog = null;
        for (Actor a : ((Stage) f.get(host.screen())).getActors()) if (a instanceof QuitDialog) dialog = (QuitDialog) a;
        assertNotNull("no quit dialog after back:\n" + host.dump(), dialog);
        Actor yes = dialog.getConfirmButton();
        // The button's centre goes from local to stage to screen coordinates, the kind of
        // coordinates host.tap takes.
        Vector2 at = yes.getStage().stageToScreenCoordinates(yes.localToStageCoordinates(new Vector2(yes.getWidth() / 2, yes.getHeight() / 2)));
        host.tap(at.x, at.y);
        host.frames(3);
        // Confirming finishes the activity.
        assertTrue("not quit", host.activity().isFinishing());
    }

    @Test
    public void adHooksShowAndHideTheBannerRunTheFollowUpAndDisablingKeepsThemOff() {
        ShadowPlayServices.setInstalled(true);
        AppHost host = home();
        AndroidLauncher launcher = (AndroidLauncher) host.activity();
        // The banner's visibility changes a frame later, so each call is followed by
        // host.frames(1).
        launcher.hideBanner();
        host.frames(1);
        assertEquals(View.GONE, launcher.adView.getVisibility());
        launcher.showBanner();
        host.frames(1);
        // The message reports the ad-free and promo-disabled states to explain a hidden banner.
        assertEquals("ads off: " + launcher.isAdFree() + ", promo disabled: " + app.core.ColoringApp.getEventHandler().isPromoDisabled(),
                View.VISIBLE, launcher.adView.getVisibility());
        assertFalse("every ad load ends in no fill here", launcher.isVideoReady() || launcher.isRewardedReady());
        boolean[] ran = {false};
        // With no rewarded ad ready, the follow-up must still run within a frame.
        launcher.showRewardedVideo(() -> ran[0] = true);
        host.frames(1);
        assertTrue("the follow-up did not run", ran[0]);
        // After disableAds, showBanner leaves the banner gone and isAdFree reports true.
        launcher.disableAds();
        launcher.showBanner();
        host.frames(1);
        assertEquals(View.GONE, launcher.adView.getVisibility());
        assertTrue(launcher.isAdFree());
    }
}
