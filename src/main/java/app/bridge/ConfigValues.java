/*
 * Read-only configuration values: counts, URLs, flags, an update interval and button text, exposed
 * only through getters.
 */
package app.bridge;

public interface ConfigValues {

  int getMinCount();

  int getMaxCount();

  String getInspirationUrl();

  String getCategoriesUrl();

  boolean isActive();

  boolean isSelfPromoVisible();

  String getUnsubscribeUrl();

  int getUpdateInterval();

  String getPromoButtonText();

  boolean isLocked();

  int getOnlineGalleryPictureCount();

  boolean isDismissable();
}
