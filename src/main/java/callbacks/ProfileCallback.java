package callbacks;

/**
 * Receives one profile, or null when there is none.
 */
public interface ProfileCallback<T> {
    /**
     * null means no profile exists; ProfileManager then leaves its state unchanged.
     */
    void onResult(T profile);
}
