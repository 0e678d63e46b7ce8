/*
 * Converts whole days to seconds through TimeUnit, which clamps to the long range on overflow.
 */
package app.util;

import java.util.concurrent.TimeUnit;

public abstract class Durations {

    public static long daysToSeconds(long days) {
        return TimeUnit.DAYS.toSeconds(days);
    }
}
