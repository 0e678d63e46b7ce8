package app.graphics;

import com.badlogic.gdx.graphics.Pixmap;

import java.nio.ByteBuffer;

/**
 * Pixmap helpers for the canvas: format conversion, placing a picture in the buffer size, and
 * turning frame-buffer reads (bottom row first) upright.
 */
public final class PixmapUtils {

    private PixmapUtils() {
    }

    /**
     * Returns the pixmap in RGBA8888, the format the canvas reads and composes in. A pixmap in
     * another format is copied into a new one and then disposed.
     */
    public static Pixmap convert(Pixmap pixmap) {
        if (pixmap.getFormat() == Pixmap.Format.RGBA8888) {
            return pixmap;
        }
        Pixmap converted = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Pixmap.Format.RGBA8888);
        // Blending off copies source pixels, alpha included, instead of blending them over the
        // empty target.
        converted.setBlending(Pixmap.Blending.None);
        converted.drawPixmap(pixmap, 0, 0);
        // After a conversion the passed pixmap is gone. An RGBA8888 pixmap comes back as the same
        // object, so the caller owns exactly one of them.
        pixmap.dispose();
        return converted;
    }

    /**
     * Returns a new width x height pixmap with the given one centred in it at its own size, and
     * transparent around it: the same place ScreenCapture gives the picture in a buffer of that
     * size. The given pixmap stays with the caller.
     */
    public static Pixmap resize(Pixmap pixmap, int width, int height) {
        Pixmap resized = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        resized.setBlending(Pixmap.Blending.None);
        resized.setColor(0, 0, 0, 0);
        resized.fill();
        // Offsets round toward zero: 100 wide in 101 gives x 0. A larger pixmap gets negative
        // offsets and is cropped on both sides: 120 in 100 loses 10 each side.
        resized.drawPixmap(pixmap, (width - pixmap.getWidth()) / 2, (height - pixmap.getHeight()) / 2);
        return resized;
    }

    /**
     * Swaps the rows in place, top with bottom.
     */
    public static void flipVertically(Pixmap pixmap) {
        int height = pixmap.getHeight();
        if (height == 0) {
            return;
        }
        ByteBuffer pixels = pixmap.getPixels();
        // Row size comes from the buffer: a 4x3 RGBA8888 pixmap with 48 bytes gives 16. This holds
        // only if the buffer is exactly height rows.
        int rowBytes = pixels.capacity() / height;
        byte[] top = new byte[rowBytes];
        byte[] bottom = new byte[rowBytes];
        // With an odd height the middle row stays in place.
        for (int y = 0; y < height / 2; y++) {
            int topStart = y * rowBytes;
            int bottomStart = (height - 1 - y) * rowBytes;
            pixels.position(topStart);
            pixels.get(top);
            pixels.position(bottomStart);
            pixels.get(bottom);
            pixels.position(topStart);
            pixels.put(bottom);
            pixels.position(bottomStart);
            pixels.put(top);
        }
        // Rewinds so later readers of the buffer start at the first byte.
        pixels.position(0);
    }
}
