package app.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;

/**
 * Screen-wide GL steps shared by the screens.
 */
public final class GlRenderer {

    private GlRenderer() {
    }

    /**
     * Clears the colour buffer to the given opaque colour.
     */
    public static void clear(float r, float g, float b) {
        // Only the colour buffer is cleared; depth and stencil keep their contents.
        Gdx.gl.glClearColor(r, g, b, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }
}
