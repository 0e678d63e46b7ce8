/*
 * Platform services that shared code calls into: lifecycle (initialize, pause, resume, reset,
 * exit), connectivity and login checks, URLs and rating, text and image sharing, ads, user and
 * version ids, UI-thread dispatch, permissions and Pixmap processing.
 */
package app.bridge;

import app.rest.RestPicture;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;

/**
 * Because it extends AdAvailability, the same object reports ad readiness and also shows or hides
 * ads.
 */
public interface GameServices extends AdAvailability {

  void reset();

  void initialize();

  String getPlatformName();

  void onPause();

  boolean isSupported();

  void onResume();

  void setListener(RestPicture listener);

  void openUrl(String url);

  void rate();

  void shareText( String text );

  Vector2 getScreenSize();

  long getTimestamp();

  void exit();

  void shareImageWithCallback(Pixmap pm, Runnable listener);

  void showInterstitial();

  void showBanner();

  void hideBanner();

  void setUserId(String name);

  void setAppVersion( String version );

  void runOnUiThread(Runnable action);

  boolean isConnected();

  void requestPermissions();

  boolean isLoggedIn();

  PlatformApi getAccount();

  Pixmap processPixmap(Pixmap pm);

}
