/*
 * Reads pixels from the frame buffer a FrameBufferHolder currently supplies, and composes it with
 * an overlay pixmap centred on top. Each method asks the holder for the buffer anew; when it
 * returns null, readPixel gives 0, captureScreen returns an empty pixmap and captureOverlayOnly
 * returns null.
 */
package app.core2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.utils.ScreenUtils;

import app.graphics.PixmapUtils;

public class ScreenCapture {

    private final FrameBufferHolder source;
    private final Pixmap overlay;

    public ScreenCapture(FrameBufferHolder source, Pixmap overlay) {
        this.source = source;
        this.overlay = overlay;
    }

    /**
     * The buffer is bound only for the read, and y counts from the bottom as in GL because no flip
     * is applied; the 1x1 pixmap is disposed after its RGBA8888 value is taken.
     */
    public int readPixel(int x, int y) {
        GLFrameBuffer frameBuffer = source.getFrameBuffer();
        if(frameBuffer != null) {
            frameBuffer.begin();
            Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, 1, 1);
            frameBuffer.end();
            int color = pixmap.getPixel(0, 0);
            pixmap.dispose();
            return color;
        }
        return 0;
    }

    public Pixmap captureScreen() {
        GLFrameBuffer frameBuffer = source.getFrameBuffer();
        if(frameBuffer != null) {
            frameBuffer.begin();
            Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
            frameBuffer.end();
            // GL returns rows bottom-up, so the image is flipped before the overlay is drawn in
            // top-down pixmap coordinates.
            PixmapUtils.flipVertically(pixmap);
            // Centring offset: a 1080-wide buffer with an 800-wide overlay gives 140, and Math.abs
            // makes a wider overlay (800 buffer, 1080 overlay) give 140 as well instead of -140.
            int ox = Math.abs((frameBuffer.getWidth() - overlay.getWidth()) / 2);
            int oy = Math.abs((frameBuffer.getHeight() - overlay.getHeight()) / 2);
            pixmap.drawPixmap(overlay, ox, oy);
            return pixmap;
        }
        // Without a frame buffer this returns an empty pixmap instead of null, unlike
        // captureOverlayOnly.
        return new Pixmap(0, 0, Pixmap.Format.RGBA8888);
    }

    /**
     * Overlay centered on a plain background of the frame buffer's size.
     */
    public Pixmap captureOverlayOnly() {
        GLFrameBuffer frameBuffer = source.getFrameBuffer();
        if(frameBuffer != null) {
            // RGB888 has no alpha, so the white fill is opaque and the overlay blends onto it.
            Pixmap pixmap = new Pixmap(frameBuffer.getWidth(), frameBuffer.getHeight(), Pixmap.Format.RGB888);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            int ox = Math.abs((frameBuffer.getWidth() - overlay.getWidth()) / 2);
            int oy = Math.abs((frameBuffer.getHeight() - overlay.getHeight()) / 2);
            pixmap.drawPixmap(overlay, ox, oy);
            return pixmap;
        }
        return null;
    }

}
