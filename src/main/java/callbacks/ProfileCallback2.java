package callbacks;

/**
 * Receives one profile, or null when there is none.
 */
public interface ProfileCallback2<T> {
    void onResult(T profile);
}
