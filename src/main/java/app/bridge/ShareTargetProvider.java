package app.bridge;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Lists share targets; each target takes a preview Pixmap through setPreview.
 */
public interface ShareTargetProvider {

  ShareTarget[] getIconSets();

  interface ShareTarget {

    String getName();

    String getPath();

    void setPreview(Pixmap pmap );

  }
}
