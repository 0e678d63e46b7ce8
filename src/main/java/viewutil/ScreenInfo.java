/*
 * Holds a screen's width, height and density and never changes them. current() reads these values,
 * in pixels, from the system display metrics, which needs no Context.
 */
package viewutil;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Size and density of the screen.
 */
public final class ScreenInfo {
    public final int width;
    public final int height;
    public final float density;

    public ScreenInfo(int width, int height, float density) {
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public static ScreenInfo current() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new ScreenInfo(metrics.widthPixels, metrics.heightPixels, metrics.density);
    }
}
