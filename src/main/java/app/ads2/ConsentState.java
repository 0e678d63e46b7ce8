package app.ads2;

/**
 * App-wide settings kept in mutable static fields and read directly by other code.
 */
public abstract class ConsentState {

    private static int launchCount;
    public static String appName = "ColoringForAdults app";
    public static String serverUrl = "http://inspire.studio.example/";
    public static boolean loggingEnabled = true;
    public static String privacyUrl = "http://studio.example/privacy/app.html";
    /** Prefix of the community post images; a post keeps only the path after it. */
    public static String baseUrl = "http://images.coloring.example/";
    public static String channelDescription = "Coloring reminders and news from the community";
    /** Set by the consent lookup: true when personalized ads may be shown. */
    public static boolean personalizedAds = false;

    /**
     * Counts launches in this process only, and nothing here stores the count.
     */
    public static void incrementLaunchCount() {

        ++launchCount;
    }
}
