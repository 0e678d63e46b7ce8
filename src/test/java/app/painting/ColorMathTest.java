/*
 * Checks ColorMath's conversion between RGB and HSL. Five colours, chosen to reach each hue branch
 * plus a saturation-free grey, must survive a round trip within 1e-4 per channel. Hue is a
 * fraction of the circle from 0 to 1, in both directions.
 */
package app.painting;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.Color;

import org.junit.Test;

public class ColorMathTest {

    @Test
    public void hslRoundTripGivesTheColourBack() {
        // red with more blue than green (hue wraps below 0), green-led, blue-led, light, grey
        Color[] colours = {new Color(0.9f, 0.1f, 0.4f, 1), new Color(0.2f, 0.7f, 0.3f, 1),
                new Color(0.3f, 0.2f, 0.8f, 1), new Color(0.95f, 0.8f, 0.7f, 1), new Color(0.5f, 0.5f, 0.5f, 1)};
        for (Color c : colours) {
            float[] hsl = ColorMath.rgbToHsl(c);
            Color back = ColorMath.hslToColor(hsl[0], hsl[1], hsl[2]);
            assertEquals(c.toString(), c.r, back.r, 1e-4f);
            assertEquals(c.toString(), c.g, back.g, 1e-4f);
            assertEquals(c.toString(), c.b, back.b, 1e-4f);
        }
        // hue on the 0..1 scale both ways
        float[] green = ColorMath.rgbToHsl(Color.GREEN);
        // Pure green sits a third of the way round the hue circle, with full saturation and
        // lightness one half.
        assertEquals(1 / 3f, green[0], 1e-6f);
        assertEquals(1f, green[1], 1e-6f);
        assertEquals(0.5f, green[2], 1e-6f);
        assertEquals(Color.BLUE, ColorMath.hslToColor(2 / 3f, 1f, 0.5f));
    }
}
