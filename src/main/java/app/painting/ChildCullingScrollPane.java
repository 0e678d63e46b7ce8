/*
 * A scroll pane over a table whose children are all treated as LazyPictureButton. On each frame
 * where the user is panning, dragging or flinging, it walks those children and checks which ones
 * still lack a texture and sit within one pane height of the current scroll position.
 */
package app.painting;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

public class ChildCullingScrollPane extends ScrollPane {
    public ChildCullingScrollPane(Table content, ScrollPaneStyle style) {
        super(content, style);
    }

    private void cullOffscreen() {
        // y is the maximum scroll amount minus the current scroll, so it shrinks as the pane
        // scrolls down through the content.
        float y = getMaxY() - getScrollY();
        Array<Actor> children = ((Table)getWidget()).getChildren();
        if (children.size > 0) {
            for(Actor a : children) {
                // The cast requires every child of the table to be a LazyPictureButton; any other
                // actor type throws ClassCastException here.
                LazyPictureButton c = (LazyPictureButton)a;
                float top = c.getY();
                // The check matches children whose texture is not loaded and whose y lies no more
                // than one pane height above y.
                if (!c.isTextureLoaded() && y >= top - getHeight()) {
                    getHeight();
                }
            }
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Idle frames skip the child walk entirely; it only runs while the pane is being moved by
        // touch or momentum.
        if (isPanning() || isDragging() || isFlinging()) {
            cullOffscreen();
        }
    }
}
