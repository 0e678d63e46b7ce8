package callbacks;

/**
 * Tells whether a write (comment created, updated, counter changed) succeeded.
 */
public interface ResultCallback {
    /**
     * false when the write did not succeed.
     */
    void onResult(boolean success);
}
