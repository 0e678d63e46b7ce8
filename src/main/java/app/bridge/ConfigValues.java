package app.bridge;

/**
 * Read-only configuration values; no setters are declared here.
 */
public interface ConfigValues {

  int getMinCount();

  int getMaxCount();

  String getLabel();

  String getTitle();

  boolean isActive();

  boolean isVisible();

  String getSubtitle();

  int getRetryCount();

  String getIdentifier();

  boolean isLocked();

  int getSortOrder();

  boolean isDismissable();
}
