/*
 * Loads two distance-field font files into three BitmapFont instances that share the same
 * smoothing. The regular and bold fonts use one translucent color at scale 1. The shadow font is
 * translucent black at scale 2. Getters map UI roles onto them: title and button share the bold
 * font, while text and label share the regular one. The caller owns the set and must call dispose
 * to free all three.
 */
package app.painting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.DistanceFieldFont;
import com.badlogic.gdx.utils.Disposable;

public class FontSet implements Disposable {
    DistanceFieldFont regularFont;
    DistanceFieldFont shadowFont;
    private final DistanceFieldFont boldFont;
    /**
     * Line height of the regular font at scale 1.
     */
    float lineHeight;

    public FontSet() {
        FileHandle fontFile = Gdx.files.internal("fonts/font.fnt");
        regularFont = new DistanceFieldFont(fontFile);
        // All three fonts share smoothing 2.0 so their edges match.
        regularFont.setDistanceFieldSmoothing(2.0f);
        regularFont.setColor(new Color(0x63cedbff));
        // getColor returns the font's own color object, so this overrides the literal's full alpha
        // with 0.6.
        regularFont.getColor().a = 0.6f;
        regularFont.getData().setScale(1.0f);
        lineHeight = regularFont.getLineHeight();

        shadowFont = new DistanceFieldFont(fontFile);
        shadowFont.setDistanceFieldSmoothing(2.0f);
        // Drawn at twice the scale of the other fonts.
        shadowFont.getData().setScale(2.0f);
        shadowFont.setColor(Color.BLACK);
        // Set after the color, so the shadow is black at 20% opacity.
        shadowFont.getColor().a = 0.2f;

        FileHandle boldFontFile = Gdx.files.internal("fonts/font_bold.fnt");
        boldFont = new DistanceFieldFont(boldFontFile);
        boldFont.setDistanceFieldSmoothing(2.0f);
        boldFont.setColor(new Color(0x63cedbff));
        boldFont.getColor().a = 0.6f;
        boldFont.getData().setScale(1.0f);
        lineHeight = regularFont.getLineHeight();
    }

    @Override
    public void dispose() {
        regularFont.dispose();
        shadowFont.dispose();
        boldFont.dispose();
    }

    public BitmapFont getTitleFont() {
        return boldFont;
    }

    public BitmapFont getButtonFont() {
        return boldFont;
    }

    public BitmapFont getFont() {
        return regularFont;
    }

    public BitmapFont getLabelFont() {
        return regularFont;
    }

    public BitmapFont getShadowFont() {
        return shadowFont;
    }
}
