package app.services;

import java.io.File;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

import app.bridge.PlatformApi;
import app.rest.RestPicture;

/**
 * What the game asks of its host platform (AndroidLauncher implements it and hands itself to
 * ColoringApp, which gives it out through getServices()).
 */
public interface GameServices {

    String getAppId();

    /** Reloads the host's state (run from ColoringApp.reloadTask). */
    void reload();

    /** Base URL of the category host; category atlases, pages and pictures lie under it. */
    String getCategoryBaseUrl();

    /** The folder the online gallery cache lives in. */
    File getStorage();

    /** The preview image saved beside a painting. */
    Pixmap prepareImage(Pixmap pixmap);

    /** A message to the user, shown long. */
    void showMessage(String message);

    /** A message to the user, shown short. */
    void showToast(String message);

    void log(String message);

    void logError(String message);

    /**
     * ProfileManager treats a null user as not signed in.
     */
    PlatformApi getCurrentUser();

    boolean isNetworkAvailable();

    boolean isEnabled();

    // Navigation and screen hooks (ads between screens)
    void onAssetsLoaded();

    void onScreenShown();

    void onNavigate();

    void onTabClicked();

    void onPrimaryTabClicked();

    void hideBanner();

    // Native progress spinner
    void startLoading();

    void stopLoading();

    // Layout below the game (banner)
    boolean hasBottomBar();

    Vector2 getBarSize();

    boolean hasBottomPadding();

    Vector2 getBottomPadding();

    Vector2 getBannerSize();

    // Purchases and ads
    boolean isPurchaseAvailable();

    void refreshPurchases();

    boolean hasFullAccess();

    boolean isAdFree();

    boolean isVideoReady();

    /**
     * onClosed receives the action to run after the video.
     */
    void showRewardedVideo(Runnable onClosed);

    void openManageSubscription(String url);

    // Sharing and links
    void saveImage(Pixmap pixmap, Runnable whenSaved);

    void uploadPicture(RestPicture picture);

    void rateApp();

    void openLink(String packageName);

    void openLikePage();

    void openInspiration();
}
