/*
 * Tracks play time and daily activity toward a free unlock of the next category the user does not
 * own, keeping its state in the Analytics preferences. The constructor loads that state, grants a
 * reward if the day streak or the time goal was reached, picks a new target when none is set or it
 * is already owned, and then starts the clock. update adds wall-clock time and saves about every
 * five seconds of frame delta. Reaching 100 percent grants the category through recordPurchase,
 * marks a pending reward and moves to the next target; with no unowned category left, tracking is
 * disabled.
 */
package app.purchase;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.TimeUtils;

import com.galratec.framework.coloring.dynamicCategories.Category;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;

import java.text.DateFormat;
import java.util.Date;

import app.core.ColoringApp;
import app.core2.ScreenRefs;
import app.prefs.Analytics;

public class UnlockProgress {
    private Preferences prefs;
    private String currentCategory;
    private int unlockBonus;
    private float elapsedTime = 0;
    private int activeDayStreak;
    private long lastUpdateTime;
    private boolean enabled = true;
    private float pendingDelta;
    private String rewardCategory;
    private boolean rewardPending;
    private int progressPercent = 0;

    /**
     * Order matters. unlockBonus is read before checkStreak and checkProgress use it, and
     * lastUpdateTime is set last so that loading time is not counted by the first update.
     */
    public UnlockProgress() {
        prefs = Analytics.getPreferences();
        currentCategory = prefs.getString("currentCategory");
        unlockBonus = prefs.getInteger("currentUnlockBonus", 0);
        elapsedTime = prefs.getFloat("elapsedTime", 0);

        rewardPending = prefs.getBoolean("isReward", false);
        rewardCategory = prefs.getString("rewardCategory", "");

        checkStreak();

        checkProgress();

        // An empty or already owned target is replaced. unlockNextCategory also resets the elapsed
        // time and the streak.
        if (currentCategory.isEmpty() || ColoringApp.getEventHandler().isPurchased(currentCategory)
        ) {
            unlockNextCategory();
        }

        updateProgress();

        lastUpdateTime = TimeUtils.millis();
    }

    /**
     * The streak grows by one whenever the formatted date differs from the stored one, so a gap of
     * several days still adds only one. On the first run lastActive defaults to today, and nothing
     * is added.
     */
    private void checkStreak() {
        DateFormat shortDateFormat = DateFormat.getDateInstance();
        activeDayStreak = prefs.getInteger("activeDayInRow", 1);

        String today = shortDateFormat.format(new Date());
        String lastActive = prefs.getString("lastActive", today);
        if (!prefs.contains("lastActive")) prefs.putString("lastActive", today);

        if (!lastActive.equals(today)) {
            ++activeDayStreak;
            prefs.putInteger("activeDayInRow", activeDayStreak);
            prefs.putString("lastActive", today);

            // Only this branch flushes; the other preference writes here wait for a later flush.
            Analytics.getPreferences().flush();
        }

        int daysRequired = getRequiredDays(unlockBonus);

        // grantReward must run before unlockNextCategory, which empties currentCategory.
        if (activeDayStreak >= daysRequired) {
            grantReward();
            unlockNextCategory();
        }
    }

    private void checkProgress() {
        updateProgress();

        if (progressPercent >= 100) {
            grantReward();
            unlockNextCategory();
        } else {
            prefs.putFloat("elapsedTime", elapsedTime);
        }
    }

    /**
     * Example: 1800 seconds played against 3600 required gives 50. A required value of zero makes
     * the ratio infinite, which rounds to Integer.MAX_VALUE, or NaN when nothing was played, which
     * rounds to 0.
     */
    private void updateProgress() {
        int requiredSeconds = getRequiredSeconds(unlockBonus);

        float ratio = (100 * elapsedTime / requiredSeconds);
        progressPercent = Math.round(ratio);
    }


    /**
     * Searches getCategories first and then getLoadedCategories, returning the first name that
     * isPurchased rejects. Returns an empty string when every category is owned.
     */
    private String findNextCategory() {
        CategoryManager categoryManager = CategoryManager.getInstance();

        for (Category category : (Iterable<Category>) categoryManager.getCategories()) {
            if (!ColoringApp.getEventHandler().isPurchased(category.getName())) {

                return category.getName();
            }
        }

        for (Category category : (Iterable<Category>) categoryManager.getLoadedCategories()) {
            if (!ColoringApp.getEventHandler().isPurchased(category.getName())) {

                return category.getName();
            }
        }

        return "";
    }

    /**
     * unlockBonus increases only when a new target is found; with none left, tracking is switched
     * off. The day streak restarts at 1 in both cases.
     */
    private void unlockNextCategory() {
        currentCategory = "";
        elapsedTime = 0;

        prefs.putFloat("elapsedTime", elapsedTime);
        progressPercent = 0;

        String nextCategory = findNextCategory();
        if (!nextCategory.isEmpty()) {
            currentCategory = nextCategory;
            unlockBonus += 1;

            prefs.putInteger("currentUnlockBonus", unlockBonus);
            prefs.putString("currentCategory", currentCategory);
        } else { //no more categories left
            enabled = false; //disable
        }

        activeDayStreak = 1;
        prefs.putInteger("activeDayInRow", activeDayStreak);
    }

    //in seconds
    private void saveTimePlayed() {
        // checkProgress may grant a reward and reset elapsedTime to 0 before elapsedTime is added
        // to timeInPlay.
        checkProgress(); //updates progress and stores elapsed time

        int sum = prefs.getInteger("timeInPlay", 0);

        prefs.putInteger("timeInPlay", Math.round(sum + elapsedTime));
    }

    private void grantReward() {
        // Reads currentCategory, so it must run before unlockNextCategory clears it.
        ColoringApp.getEventHandler().recordPurchase(currentCategory);

        rewardPending = true;
        prefs.putBoolean("isReward", true);

        rewardCategory = currentCategory;
        prefs.putString("rewardCategory", rewardCategory);
    }

    /**
     * elapsedTime follows the wall clock since the last call, not delta; delta only paces saving.
     * At 60 frames per second, pendingDelta passes 5 after roughly 300 frames. A disabled tracker
     * returns without moving lastUpdateTime.
     */
    public void update(float delta) {
        if (!enabled) {
            return;
        }

        pendingDelta += delta;
        elapsedTime += TimeUtils.timeSinceMillis(lastUpdateTime) / 1000.0f;
        lastUpdateTime = TimeUtils.millis();

        if (pendingDelta > 5f) {
            saveTimePlayed();
            pendingDelta = 0f;
        }
    }

    public void setEnabled(boolean value) {
        enabled = value;
        // Resetting lastUpdateTime keeps time spent while disabled out of the next update.
        lastUpdateTime = TimeUtils.millis();
    }

    /**
     * Days of activity that checkStreak requires before granting the current target.
     */
    public int getRequiredDays(int unlockBonus) {
        return ScreenRefs.screenshots.getMinCount();
    }

    /**
     * Example: 3725 seconds left gives hours 1, minutes 2 and seconds 5, shown as "1:02:05". A
     * negative remainder shows as 0:00:00, and with no target the placeholder is returned.
     */
    public String getRemainingTimeText() {
        if (!currentCategory.isEmpty()) {
            int remaining = getRequiredSeconds(unlockBonus) - (int) elapsedTime;

            if (remaining < 0) {
                remaining = 0;
            }

            int hours = (int) Math.ceil(remaining / 3600);
            int minutes = (int) Math.ceil((remaining - hours * 3600) / 60);
            int seconds = (int) Math.ceil(((remaining - hours * 3600) - minutes * 60) % 60);

            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }

        return "-:--:--";
    }

    public boolean isRewardPending() {
        return rewardPending;
    }

    public String getRewardCategory() {
        return rewardCategory;
    }

    /**
     * Seconds of play that updateProgress and getRemainingTimeText treat as 100 percent.
     */
    public int getRequiredSeconds(int unlockBonus) {
        return ScreenRefs.screenshots.getMaxCount();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Persists the flag, so a pending reward survives a restart.
     */
    public void setRewardPending(boolean value) {
        rewardPending = value;

        prefs.putBoolean("isReward", value);
    }
}
