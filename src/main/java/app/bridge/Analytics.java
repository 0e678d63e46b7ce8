/*
 * Static front for analytics that passes each log call to a single AnalyticsSink held in a static
 * field. setSink installs that sink. Each method does nothing while the field is null, so calls
 * made before setSink are dropped. Each method maps to one sink method with fixed arguments, so
 * the sink sees only the record kind the method forwards to.
 */
package app.bridge;

public abstract class Analytics {

  /**
   * Shared by all methods; it stays null until setSink is called, and passing null to setSink
   * turns every method into a no-op.
   */
  private static AnalyticsSink sink;

  public static void logReward(String name, String args) {
    // The field is read once into a local so that the null check and the call use the same
    // reference, even if setSink runs in between.
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordError(name, args);
    }
  }

  public static void logSocial(String name, String args) {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordNotice(name, args);
    }
  }

  public static void logDebug(String name, String args) {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordParam(name, args);
    }
  }

  /**
   * Replaces any earlier sink; it takes effect on the next log call.
   */
  public static void setSink(AnalyticsSink sink) {
    Analytics.sink = sink;
  }

  public static void logMessage(String message) {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordTrace(message);
    }
  }

  public static void logAlert(String message) {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordMessage(message);
    }
  }

  /**
   * Two records are made: first an alert through logAlert, then the exception itself. The alert
   * text uses the cause's message when there is a cause, otherwise the error's own message. A null
   * error throws at getCause.
   */
  public static void logReadError( final Exception error ) {
    final Throwable cause = error.getCause();
    if (cause != null) {
      Analytics.logAlert( "Read Problem: " + cause.getMessage());
    } else {
      Analytics.logAlert( "Read Problem: " + error.getMessage());
    }
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordException(error);
    }
  }

  public static void logOpen(String title, String message) {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordPair(title, message);
    }
  }

  public static void logNetworkStatus(boolean networkAvailable) {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      // The boolean is recorded as a flag under a fixed event name.
      sink.recordFlag("gst_purchase_clicked", networkAvailable);
    }
  }

  /** A screen came into view. */
  public static void logScreen(String screenName) {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordEvent(screenName);
    }
  }

  public static void logPurchaseClosed() {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      sink.recordEvent("gst_purchase_closed");
    }
  }

  public static void logVideoClosed() {
    AnalyticsSink sink = Analytics.sink;
    if (sink != null) {
      // A fixed value of 0.01f is recorded under a fixed event name.
      sink.recordValue("gst_rewarded_video_showed", 0.01f);
    }
  }
}
