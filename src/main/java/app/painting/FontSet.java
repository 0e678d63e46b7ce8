package app.painting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.DistanceFieldFont;
import com.badlogic.gdx.utils.Disposable;

/**
 * Owns three distance-field fonts made from two font files, and frees all of them in dispose.
 */
public class FontSet implements Disposable {
    DistanceFieldFont regularFont;
    DistanceFieldFont shadowFont;
    private final DistanceFieldFont boldFont;
    float lineHeight;

    public FontSet() {
        FileHandle f = Gdx.files.a("fonts/font.fnt");
        regularFont = new DistanceFieldFont(f);
        // All three fonts share scale 2.0 so their text lines up.
        regularFont.T(2.0f);
        regularFont.setColor(new Color(0x63cedbff));
        regularFont.getColor().d = 0.6f;
        regularFont.x().m(1.0f);
        // lineHeight is taken from the regular font after scaling, so it matches the drawn size.
        lineHeight = regularFont.u();

        // Same glyphs as the regular font but black at alpha 0.2, to be drawn behind it as a
        // shadow.
        shadowFont = new DistanceFieldFont(f);
        shadowFont.T(2.0f);
        // A larger value than the other fonts gives the shadow softer, wider edges.
        shadowFont.x().m(2.0f);
        shadowFont.setColor(Color.k);
        shadowFont.getColor().d = 0.2f;

        FileHandle f1 = Gdx.files.a("fonts/font_bold.fnt");
        boldFont = new DistanceFieldFont(f1);
        boldFont.T(2.0f);
        boldFont.setColor(new Color(0x63cedbff));
        boldFont.getColor().d = 0.6f;
        boldFont.x().m(1.0f);
        lineHeight = regularFont.u();
    }

    @Override
    public void dispose() {
        regularFont.dispose();
        shadowFont.dispose();
        boldFont.dispose();
    }

    public BitmapFont getBoldFont() {
        return boldFont;
    }

    public BitmapFont getRegularFont() {
        return regularFont;
    }

    public BitmapFont getShadowFont() {
        return shadowFont;
    }
}
