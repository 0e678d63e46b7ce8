package daily;

import com.badlogic.gdx.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily bonus picture: a new picture id on each new calendar day (1 on the first day, then
 * one more each day the app is used), and whether the user has opened today's picture. Kept in
 * the app preferences.
 */
public class DailyBonusState {
    private final Preferences prefs;
    private String day;
    private int pictureId;
    private boolean opened;

    DailyBonusState(Preferences prefs) {
        this.prefs = prefs;
        // An empty day never matches today, so the first refresh moves the picture from 0 to 1.
        day = prefs.getString("dailyBonusDay", "");
        pictureId = prefs.getInteger("dailyBonusPicture", 0);
        opened = prefs.getBoolean("dailyBonusOpened", false);
    }

    /** Moves on to the next picture when the day has changed since the last call. */
    public void refresh() {
        // Locale.US keeps the digits ASCII; the day follows the device's time zone.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(day)) {
            day = today;
            // One step per day the app refreshes, not per calendar day passed: after three days
            // away it still moves on by one.
            pictureId++;
            opened = false;
            save();
        }
    }

    public int getPictureId() {
        return pictureId;
    }

    public boolean isOpened() {
        return opened;
    }

    public void markOpened() {
        opened = true;
        save();
    }

    private void save() {
        prefs.putString("dailyBonusDay", day);
        prefs.putInteger("dailyBonusPicture", pictureId);
        prefs.putBoolean("dailyBonusOpened", opened);
        // The three keys are written together, so the stored day, picture and opened flag stay in
        // step.
        prefs.flush();
    }
}
