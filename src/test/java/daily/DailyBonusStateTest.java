package daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Preferences;

import org.junit.Before;
import org.junit.Test;

import app.HeadlessHost;
import app.prefs.Analytics;

public class DailyBonusStateTest {

    @Before
    public void startHost() throws Exception {
        HeadlessHost.start();
    }

    @Test
    public void aNewDayBringsTheNextPictureOnceAndClosesIt() {
        Preferences prefs = Analytics.getPreferences();
        prefs.putString("dailyBonusDay", "2020-01-01").putInteger("dailyBonusPicture", 4).putBoolean("dailyBonusOpened", true);
        DailyBonusState state = new DailyBonusState(prefs);
        state.refresh();
        assertEquals(5, state.getPictureId());
        assertFalse(state.isOpened());

        HeadlessHost.reloadPreferences();
        DailyBonusState later = new DailyBonusState(Analytics.getPreferences());
        later.refresh();
        assertEquals(5, later.getPictureId());
    }
}
