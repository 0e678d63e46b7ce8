package callbacks;

/**
 * Tells whether a profile was written.
 */
public interface ProfileUpdateCallback {
    /**
     * false when the profile was not written.
     */
    void onResult(boolean success);
}
