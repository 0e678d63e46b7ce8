package app.core2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * The share preview of a finished picture: shows the snapshot with a colour filter and hands out
 * the filtered pixels. A filter is named by its region in the filters atlas
 * (gfx/filters/filters.pack): EMPTY (none), GRAYSCALE, SEPIA, VINTAGE, WARM, COOL, INVERT; an
 * unknown name shows the picture unfiltered. The canvas owns the snapshot and frees it in
 * dispose.
 */
public class ColoringCanvas implements Disposable {

    private final Pixmap source;
    private Pixmap filtered;
    private Texture texture;
    private Image image;
    /**
     * Keeps the region name as given. matrixFor compares it ignoring case.
     */
    private String filter = "EMPTY";
    private boolean dirty = true;

    public ColoringCanvas(Pixmap snapshot) {
        source = snapshot;
    }

    /**
     * True when there is a picture to filter; an empty (0x0) snapshot gets no filter strip.
     */
    public boolean hasFilters() {
        return source != null && source.getWidth() > 0 && source.getHeight() > 0;
    }

    /**
     * Selects the filter; the preview changes on the next update.
     */
    public void applyFilter(String regionName) {
        // null selects no filter.
        filter = regionName == null ? "EMPTY" : regionName;
        dirty = true;
        // Frames may be drawn only on request, so a frame is asked for to let update run and show
        // the change.
        Gdx.graphics.requestRendering();
    }

    /**
     * Re-filters the snapshot and its preview texture when the filter has changed since the last
     * call. Runs on the render thread, before the preview is drawn.
     */
    public void update() {
        if (!dirty || !hasFilters()) {
            return;
        }
        dirty = false;
        if (filtered == null) {
            filtered = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
            // With blending off, drawPixmap replaces pixels, alpha included, instead of blending
            // the source over the previous filtered result.
            filtered.setBlending(Pixmap.Blending.None);
        }
        // Always restarts from the source, so filters never stack.
        filtered.drawPixmap(source, 0, 0);
        float[] matrix = matrixFor(filter);
        if (matrix != null) {
            // getPixels is the pixmap's own buffer, so the transform changes filtered directly.
            transform(filtered.getPixels(), matrix);
        }
        if (texture == null) {
            // Created once at the snapshot size. Later changes are uploaded into the same texture,
            // which also keeps the preview Image pointing at it.
            texture = new Texture(filtered);
        } else {
            texture.draw(filtered, 0, 0);
        }
    }

    /**
     * The preview image, fitted into whatever space its cell gives it.
     */
    public Image getImage() {
        if (image == null) {
            update();
            // Built only once. A snapshot with no pixels leaves texture null and gets an empty
            // image.
            image = texture != null
                    ? new Image(new TextureRegionDrawable(texture), Scaling.fit, Align.center)
                    : new Image();
        }
        return image;
    }

    /**
     * A new pixmap with the picture as the current filter shows it; the caller disposes it.
     */
    public Pixmap takeSnapshot() {
        update();
        if (filtered == null) {
            // filtered is null only when the snapshot has no pixels. The 1x1 minimum avoids a
            // zero-sized pixmap.
            Pixmap copy = new Pixmap(Math.max(1, source.getWidth()), Math.max(1, source.getHeight()), Pixmap.Format.RGBA8888);
            copy.setBlending(Pixmap.Blending.None);
            copy.drawPixmap(source, 0, 0);
            return copy;
        }
        Pixmap copy = new Pixmap(filtered.getWidth(), filtered.getHeight(), filtered.getFormat());
        copy.setBlending(Pixmap.Blending.None);
        copy.drawPixmap(filtered, 0, 0);
        return copy;
    }

    @Override
    public void dispose() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (filtered != null) {
            filtered.dispose();
            filtered = null;
        }
        // Skipped when the caller has already disposed the snapshot, so it is not freed twice.
        if (!source.isDisposed()) {
            source.dispose();
        }
    }

    /**
     * A 4x5 colour matrix (rows r, g, b, a; columns r, g, b, a, offset in 0-255) for the filter,
     * or null for none.
     */
    static float[] matrixFor(String name) {
        // Locale.ROOT keeps upper-casing independent of the device language.
        switch (name.toUpperCase(Locale.ROOT)) {
            case "EMPTY":
                return null;
            case "GRAYSCALE":
                // Luma weights summing to 1, so white stays white: 255 * (0.299 + 0.587 + 0.114) =
                // 255.
                return new float[]{
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0.299f, 0.587f, 0.114f, 0, 0,
                        0, 0, 0, 1, 0};
            case "SEPIA":
                // Each row sums above 1 (red row 1.351), so light colours clip at 255.
                return new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0};
            case "VINTAGE":
                return new float[]{
                        0.628f, 0.320f, -0.040f, 0, 10,
                        0.026f, 0.644f, 0.033f, 0, 10,
                        0.047f, -0.085f, 0.524f, 0, 10,
                        0, 0, 0, 1, 0};
            case "WARM":
                return new float[]{
                        1.1f, 0, 0, 0, 10,
                        0, 1.0f, 0, 0, 5,
                        0, 0, 0.85f, 0, 0,
                        0, 0, 0, 1, 0};
            case "COOL":
                return new float[]{
                        0.85f, 0, 0, 0, 0,
                        0, 1.0f, 0, 0, 5,
                        0, 0, 1.1f, 0, 10,
                        0, 0, 0, 1, 0};
            case "INVERT":
                // Example: red 200 becomes -200 + 255 = 55. Alpha is kept.
                return new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0};
            default:
                Gdx.app.log("ColoringCanvas", "Unknown filter " + name + ", showing the picture unfiltered");
                return null;
        }
    }

    /**
     * Applies the matrix to every RGBA8888 pixel of the buffer in place.
     */
    static void transform(ByteBuffer pixels, float[] m) {
        // limit - 3 stops the loop before a partial trailing pixel. Absolute get and put leave the
        // buffer position untouched.
        int limit = pixels.limit() - 3;
        for (int i = 0; i < limit; i += 4) {
            // & 0xff turns the signed byte into 0-255.
            int r = pixels.get(i) & 0xff;
            int g = pixels.get(i + 1) & 0xff;
            int b = pixels.get(i + 2) & 0xff;
            int a = pixels.get(i + 3) & 0xff;
            // All four channels are read before any is written, since every row uses the old r, g,
            // b and a.
            pixels.put(i, clamp(m[0] * r + m[1] * g + m[2] * b + m[3] * a + m[4]));
            pixels.put(i + 1, clamp(m[5] * r + m[6] * g + m[7] * b + m[8] * a + m[9]));
            pixels.put(i + 2, clamp(m[10] * r + m[11] * g + m[12] * b + m[13] * a + m[14]));
            pixels.put(i + 3, clamp(m[15] * r + m[16] * g + m[17] * b + m[18] * a + m[19]));
        }
    }

    private static byte clamp(float v) {
        // Rounds, then clamps to 0-255. Example: 1.1 * 240 + 10 = 274 is stored as 255.
        int c = Math.round(v);
        return (byte) (c < 0 ? 0 : (c > 255 ? 255 : c));
    }
}
