/*
 * Three readiness checks, one boolean each for banner, rewarded and interstitial ads.
 */
package app.bridge;

public interface AdAvailability {

  boolean isBannerReady();

  boolean isRewardedReady();

  boolean isInterstitialReady();
}
