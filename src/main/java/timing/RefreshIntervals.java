package timing;

import java.util.concurrent.TimeUnit;

/**
 * The category configuration's refresh interval is counted in hours.
 */
public abstract class RefreshIntervals {

    public static long toMillis(int hours) {
        // 24 hours give 86,400,000 ms; negative hours stay negative.
        return TimeUnit.HOURS.toMillis(hours);
    }
}
