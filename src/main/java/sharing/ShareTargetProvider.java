package sharing;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * The device's share targets (Facebook, Twitter, Instagram, ..., the system chooser), each of
 * which can send a picture.
 */
public interface ShareTargetProvider {

    /**
     * One app or activity that a picture can be shared to.
     */
    interface ShareTarget {

        /**
         * Sends the picture; the caller disposes it once this returns.
         */
        void share(Pixmap image);

        /**
         * The target's name, which is also its icon's region in the share icon atlas.
         */
        String getName();
    }

    ShareTarget[] getTargets();
}
