/*
 * Callback with two outcomes, onSuccess or onFailure, and no data passed to either.
 */
package app.bridge;

public interface ActionCallback {

  void onSuccess();

  void onFailure();

}
