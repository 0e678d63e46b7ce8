package daily;

import app.prefs.Analytics;

/**
 * Holds the daily bonus state for the screens; init reads it from the app preferences once the
 * game has started.
 */
public class ColorizeTracker {
    /**
     * One per process, made on the first getInstance call.
     */
    private static ColorizeTracker instance;

    private DailyBonusState dailyBonus;

    public static ColorizeTracker getInstance() {
        if (instance == null) {
            instance = new ColorizeTracker();
        }
        return instance;
    }

    /**
     * Rereads the state from the preferences, and may move on to the next day's picture.
     */
    public void init() {
        dailyBonus = new DailyBonusState(Analytics.getPreferences());
        dailyBonus.refresh();
    }

    public DailyBonusState getDailyBonus() {
        // The first read initialises, so Analytics.getPreferences must work by then.
        if (dailyBonus == null) {
            init();
        }
        return dailyBonus;
    }
}
