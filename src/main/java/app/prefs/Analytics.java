package app.prefs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * The game's shared preferences file. start names the file (the game calls it with
 * "AdultPreferences"); it is opened lazily on first use, so start may run before libGDX is up.
 */
public abstract class Analytics {

    /**
     * Has a default, so getPreferences works even if start never ran.
     */
    private static String name = "AdultPreferences";
    private static Preferences preferences;

    public static void start(String preferencesName) {
        // The same name keeps the open file. A new name flushes the old file and opens the new one
        // lazily.
        if (!preferencesName.equals(name)) {
            flushPreferences();
            preferences = null;
            name = preferencesName;
        }
    }

    /**
     * Writes pending changes out, as the app goes to the background.
     */
    public static void stop() {
        flushPreferences();
    }

    public static Preferences getPreferences() {
        // Needs Gdx.app, so the first call must come after libGDX has started.
        if (preferences == null)
            preferences = Gdx.app.getPreferences(name);
        return preferences;
    }

    public static void flushPreferences() {
        if (preferences != null)
            preferences.flush();
    }
}
