package app.ads2;

public abstract class ConsentState {

    private static int launchCount;
    public static String appName = "ColoringForAdults app";
    public static String serverUrl = "http://inspire.studio.example/";
    public static boolean loggingEnabled = true;
    public static String privacyUrl = "http://studio.example/privacy/app.html";

    public static void incrementLaunchCount() {

        ++launchCount;
    }
}
