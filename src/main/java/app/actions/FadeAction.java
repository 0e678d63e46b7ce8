package app.actions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;

/**
 * Asks for one more frame each time it acts, so an actor's fade keeps being drawn while the
 * app renders only on request. It ends at once; wrap it in Actions.forever to run it every frame.
 */
public class FadeAction extends Action {
    @Override
    public boolean act(float delta) {
        // Without this, a fade would freeze between inputs, since frames are drawn only on
        // request.
        Gdx.graphics.requestRendering();
        return true;
    }
}
