package app.core2;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;

/**
 * Gives the frame buffer that ScreenCapture reads its pixels from.
 */
public interface FrameBufferHolder {

    /**
     * The buffer to read, or null while there is none yet.
     */
    GLFrameBuffer<Texture> getFrameBuffer();
}
