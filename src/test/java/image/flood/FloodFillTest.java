/*
 * Draws a black square outline on a white 64x64 pixmap, starts a FloodFill from its centre and
 * waits up to ten seconds for it to go idle, recording every span the callback reports. It then
 * checks that exactly the pixels inside the outline were reported, and that the pixmap still
 * matches a copy taken before the fill.
 */
package image.flood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;

public class FloodFillTest {
    private static final int WHITE = 0xffffffff, BLACK = 0x000000ff;

    @Test
    public void fillsTheInsideOfAClosedOutlineOnly() throws Exception {
        GdxNativesLoader.load();
        Pixmap pixmap = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        pixmap.setColor(WHITE);
        pixmap.fill();
        pixmap.setColor(BLACK);
        pixmap.drawRectangle(10, 10, 40, 40); // outline at x and y 10 and 49
        Pixmap before = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        before.drawPixmap(pixmap, 0, 0);

        boolean[][] filled = new boolean[64][64];
        FloodFill fill = new FloodFill(pixmap, (startX, endX, y) -> {
            synchronized (filled) {
                for (int x = startX; x <= endX; x++) filled[x][y] = true;
            }
        });
        fill.startFill(30, 30, pixmap.getPixel(30, 30), 0xff0000ff);
        long end = System.currentTimeMillis() + 10000;
        while (!fill.isIdle() && System.currentTimeMillis() < end) Thread.sleep(5);
        assertTrue(fill.isIdle());
        fill.dispose();

        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                // With the outline on 10 and 49, the inside runs from 11 to 48 on both axes.
                boolean inside = x > 10 && x < 49 && y > 10 && y < 49;
                assertEquals("pixel " + x + "," + y, inside, filled[x][y]);
                assertEquals("pixel " + x + "," + y, before.getPixel(x, y), pixmap.getPixel(x, y));
            }
        }
    }
}
