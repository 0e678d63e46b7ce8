package util;

import android.util.Log;

/**
 * The app's one tagged logger, over android.util.Log.
 */
public abstract class Logger {

    /**
     * Debug lines still go to the log in release builds.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    /** An error without a tag of its own. */
    public static void logError(String message) {
        // All untagged errors share the tag "Logger".
        Log.e("Logger", message);
    }
}
