package session;

import android.view.View;

/**
 * A window being tracked: its view, or null once it is gone.
 */
public interface TrackedSession {

    /**
     * Null once the window is gone; callers check before use.
     */
    View getView();
}
