package app.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;

public class ColoringCanvasTest {

    private static int filtered(String filter, int rgba) {
        GdxNativesLoader.load();
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.drawPixel(0, 0, rgba);
        ColoringCanvas.transform(pixmap.getPixels(), ColoringCanvas.matrixFor(filter));
        int result = pixmap.getPixel(0, 0);
        pixmap.dispose();
        return result;
    }

    @Test
    public void filtersChangeTheColoursAndKeepAlpha() {
        assertEquals(0x00ffff80, filtered("INVERT", 0xff000080));
        assertEquals(0x4c4c4cff, filtered("GRAYSCALE", 0xff0000ff));
        assertEquals(0xffffefff, filtered("SEPIA", 0xffffffff));
        assertNull(ColoringCanvas.matrixFor("EMPTY"));
    }
}
