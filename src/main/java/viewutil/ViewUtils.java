package viewutil;

import android.view.View;

/**
 * View state read for the view-tree walk.
 */
public abstract class ViewUtils {

    public static boolean isShown(View view) {
        // False when the view or an ancestor is not visible, or the view is not attached.
        return view.isShown();
    }

    public static float getZ(View view) {
        // View.getZ exists from API 21 on.
        return view.getZ();
    }
}
