package callbacks;

/**
 * Answer of a yes/no lookup (does the post exist, has the user liked it).
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
