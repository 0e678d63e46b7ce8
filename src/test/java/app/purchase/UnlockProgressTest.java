/*
 * Checks the daily-streak unlock. Each UnlockProgress created on a new day advances activeDayInRow
 * by one, while a second creation on the same day changes nothing. Reaching the getMinCount answer
 * of 3 grants the current category and restarts the count at 1. Moving lastActive back one day
 * makes the next creation count as a new day.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;

import java.text.DateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import app.HeadlessHost;
import app.core.ColoringApp;
import app.prefs.Analytics;

public class UnlockProgressTest {
    /**
     * Uses the default locale's date format, the same format the test compares lastActive against.
     */
    private static final String YESTERDAY =
            DateFormat.getDateInstance().format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000));

    @Before
    public void startHost() throws Exception {
        HeadlessHost.start();
        HeadlessHost.answers.put("getMinCount", 3);      // days in a row that unlock the category
        HeadlessHost.answers.put("getMaxCount", 3600);   // seconds of play that unlock it
        Analytics.getPreferences().putString("currentCategory", "Japan").putInteger("currentUnlockBonus", 1);
    }

    /** The app opened again after the stored day of last use has become yesterday. */
    private static UnlockProgress openedNextDay() {
        Analytics.getPreferences().putString("lastActive", YESTERDAY);
        return new UnlockProgress();
    }

    @Test
    public void eachNewDayAdvancesTheStreakOnceAndTheLastDayUnlocksTheCategory() {
        Preferences prefs = Analytics.getPreferences();
        // The first creation records today and a streak of one; the default of 1 also accepts the
        // key being unset.
        new UnlockProgress();
        assertEquals(DateFormat.getDateInstance().format(new Date()), prefs.getString("lastActive"));
        assertEquals(1, prefs.getInteger("activeDayInRow", 1));

        openedNextDay();
        assertEquals(2, prefs.getInteger("activeDayInRow"));
        // A second opening on the same day grants nothing and leaves the streak at two.
        assertFalse(new UnlockProgress().isRewardPending());
        assertEquals(2, prefs.getInteger("activeDayInRow"));
        assertFalse(ColoringApp.getEventHandler().isPurchased("Japan"));

        // The third day reaches the minimum of 3, so the reward is pending, the category counts as
        // purchased and the streak goes back to 1.
        UnlockProgress progress = openedNextDay();
        assertTrue(progress.isRewardPending());
        assertEquals("Japan", progress.getRewardCategory());
        assertTrue(ColoringApp.getEventHandler().isPurchased("Japan"));
        assertEquals(1, prefs.getInteger("activeDayInRow"));
    }
}
