/*
 * Runs the application on top of ScreenDelegate, keeping the platform services in a static field
 * that the static helpers share. Screen swaps are posted to the render thread, and the class they
 * replace is remembered so restoreScreen can rebuild it. A stage is drawn after the current screen
 * and holds the loading overlay. The asset cache and the unlock overlay are created on first use.
 * The overlay is turned off on pause and turned back on in resume when ads are on and there is no
 * subscription. create() must run before resize or render, because it makes the stage they use.
 */
package app.core;

import app.prefs.Analytics;
import app.colorpicker.LoadingOverlay;
import app.core2.Assets;
import app.core2.ScreenRefs;
import app.core2.ScreenRefs.Preset;
import app.painting.FontSet;
import app.purchase.BillingService;
import app.purchase.PurchaseManager;
import app.purchase.UnlockProgress;
import app.rest.AssetCache;
import app.screens.LoadingScreen;
import app.services.GameServices;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;

public class ColoringApp extends ScreenDelegate {

    /**
     * Set in the constructor, so getServices, getAppId and reloadTask see null until a ColoringApp
     * has been built.
     */
    static GameServices services;
    /**
     * Only the class is kept. restoreScreen makes a fresh instance, so the old screen's state is
     * not carried over.
     */
    private static Class previousScreenClass;

    public static final Runnable reloadTask = new Runnable() {

        @Override
        public void run() {
            getServices().reload();
        }
    };
    /**
     * True from a switchScreen call until its posted runnable runs on the render thread.
     */
    private static boolean screenSwitching = false;
    public FontSet fonts = null;
    private final PurchaseManager eventHandler;
    private AssetCache assetCache;
    LoadingOverlay loadingOverlay;
    private UnlockProgress overlay;
    Stage stage;

    public ColoringApp(GameServices services) {
        Analytics.start("AdultPreferences");

        ColoringApp.services = services;
        ScreenRefs.services = services;
        eventHandler = new PurchaseManager();
    }

    // Remembers the current screen's class and swaps screens on the render thread
    public static void switchScreen(final Screen screen) {
        // A screen must already be set, or getClass on null throws before anything is posted.
        previousScreenClass = getInstance().getScreen().getClass();
        screenSwitching = true;
        // setScreen is deferred to the runnable queue so the swap does not happen in the middle of
        // a frame. requestRendering makes sure a frame comes even when rendering is not
        // continuous.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                screenSwitching = false;
                getInstance().setScreen(screen);
            }
        });
        Gdx.graphics.requestRendering();
    }

    public static String getAppId() {
        return services.getAppId();
    }

    public static ColoringApp getInstance() {
        // The cast only works while the running application listener is a ColoringApp.
        return (ColoringApp) Gdx.app.getApplicationListener();
    }

    public static GameServices getServices() {
        return services;
    }

    public static PurchaseManager getEventHandler() {
        return getInstance().eventHandler;
    }

    /**
     * Created lazily on first use from the storage path and the gallery server URL.
     */
    public static AssetCache getAssetCache() {
        if (getInstance().assetCache == null)
            getInstance().assetCache = new AssetCache(services.getStorage().getPath(), Preset.getServerUrl());
        return getInstance().assetCache;
    }

    public static boolean isScreenSwitching() {
        return screenSwitching;
    }

    // Recreates the screen that was shown before the last switchScreen call
    public static void restoreScreen() {
        try {
            // Fails, and is logged, if no switch has happened yet because the class is still null.
            // It also fails if the class has no public no-arg constructor.
            Screen s = (Screen) previousScreenClass.getConstructor().newInstance();
            getInstance().setScreen(s);
        } catch (Exception e) {
            Gdx.app.error("Set Screen", e.getMessage(), e.getCause());
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Fails if called before create() makes the stage.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void create() {
        Analytics.start("AdultPreferences");

        // The loading screen is shown before the fonts and the stage exist, so both are still
        // unset while its show and resize run.
        setScreen(new LoadingScreen());

        if (fonts == null)
            fonts = new FontSet();

        stage = new Stage(new ScreenViewport());

        // The temporary folder is cleared both here and in dispose.
        AssetCache.clearFolder("temporary");
    }

    @Override
    public void render() {
        if (Gdx.graphics != null)
            super.render();
        // The stage is drawn after the screen, so its actors, such as the loading overlay, appear
        // on top.
        stage.act();
        stage.draw();
        // The overlay only advances once getOverlay has created it.
        if (overlay != null)
            overlay.update(Gdx.graphics.getDeltaTime());
    }

    public void dispose() {
        super.dispose();
        stage.dispose();
        CategoryManager.getInstance().dispose();
        Assets.dispose();
        AssetCache.clearFolder("temporary");
    }

    public void showLoadingOverlay() {
        if (loadingOverlay == null)
            loadingOverlay = new LoadingOverlay(false);
        stage.addActor(loadingOverlay);
    }

    public Color getBackgroundColor() {
        return Color.BLACK;
    }

    public int getTopInset() {
        return 0;
    }

    public UnlockProgress getOverlay() {
        if (overlay == null) {
            overlay = new UnlockProgress();
            // The overlay is enabled only when ads are on and there is no subscription. resume
            // checks the same rule again.
            boolean enable = Preset.isAdsEnabled() && !getInstance().getEventHandler().hasSubscription();
            overlay.setEnabled(enable);
        }

        return overlay;
    }

    public void pause() {
        super.pause();
        Analytics.stop();
        // getOverlay creates the overlay if it is missing, so after a pause there is always an
        // overlay and it is disabled.
        getInstance().getOverlay().setEnabled(false);
    }

    public void removeLoadingOverlay() {
        if (loadingOverlay != null)
            loadingOverlay.remove();
    }

    public void resume() {
        super.resume();

        Analytics.start("AdultPreferences");

        Assets.ensureLoaded();
        UnlockProgress op = getInstance().getOverlay();
        boolean enable = Preset.isAdsEnabled() && !getInstance().getEventHandler().hasSubscription();
        op.setEnabled(enable);

    }

    /**
     * Whether the stored Zodiac atlas may be removed so it is downloaded again; kept in the shared
     * preferences under "atlasCleanup".
     */
    public boolean isAtlasCleanupEnabled() {
        // Defaults to true when the key has never been stored.
        return Analytics.getPreferences().getBoolean("atlasCleanup", true);
    }

    public void initPurchases(BillingService billing) {
        // The purchase manager exists from construction, so this may be called before create().
        eventHandler.init(billing);
    }
}
