package callbacks;

import java.util.List;

/**
 * Receives a whole list in one reply (a user's posts, a post's comments).
 */
public interface ListCallback {
    /**
     * The list is raw; its element type depends on the call that delivers it.
     */
    void onResult(List list);
}
