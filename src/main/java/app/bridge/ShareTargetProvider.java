package app.bridge;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Lists share targets; each target shares a Pixmap through share.
 */
public interface ShareTargetProvider {

  ShareTarget[] getTargets();

  interface ShareTarget {

    String getName();

    void share(Pixmap pmap );

  }
}
