/*
 * Holds three shared color constants as static fields. The class is abstract and implements
 * Disposable, so dispose is left to subclasses.
 */
package app.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;

public abstract class ColorPalette implements Disposable {

    public static final Color darkGray = new Color(0.380392f, 0.380392f, 0.380392f, 1f);
    /**
     * 204/255 works out to 0.8 in each color channel.
     */
    public static final Color lightGray = new Color(204.0f / 255.0f, 204.0f / 255.0f, 204.0f / 255.0f, 1f);
    public static final Color accentColor = new Color(0.0745f, 0.5176f, 0.6666f, 1f);
}
