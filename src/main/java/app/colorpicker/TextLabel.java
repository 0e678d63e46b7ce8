/*
 * An actor that draws one string with a distance-field shader, wrapped and centered horizontally
 * in its width and centered vertically in its height. The font scale is kept in a FloatHolder and
 * applied to the font before each draw, since the font may be shared. getHeight returns the
 * measured text height, not the actor's height.
 */
package app.colorpicker;

import app.painting.FloatHolder;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.DistanceFieldFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class TextLabel extends Actor {
    /**
     * Applied to the font in every drawText, so the label keeps its scale even if the font is
     * scaled elsewhere.
     */
    protected FloatHolder fontScale = new FloatHolder(1f);

    protected Color textColor;
    protected BitmapFont font;
    protected ShaderProgram shader;
    protected String text;
    GlyphLayout layout;


    public TextLabel(String text, Color textColor, BitmapFont font) {

        this.textColor = textColor;
        this.font = font;
        font.setColor(textColor);
        shader = DistanceFieldFont.createDistanceFieldShader();

        this.text = text;
        // Defaults to the screen width, which is the width the text wraps to until setSize or
        // setBounds changes it.
        setWidth(Gdx.graphics.getWidth());
        layout = new GlyphLayout();

    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        drawText(batch);
    }

    protected void drawText (Batch batch) {
        font.getData().setScale(fontScale.getValue());
        font.setColor(textColor);

        // Measures the wrapped text at the current scale, and its height is used below for
        // vertical centering.
        layout.setText(font, text, Color.WHITE, getWidth(), Align.center, true);
        batch.setShader(shader);

        // super.getHeight is used because getHeight is overridden to return the text height. The
        // font draws from the top of the text, so adding half the actor's height and half the text
        // height centers the text. For example, with y = 0, an actor 100 high and text 20 high,
        // the text is drawn from 60 down to 40.
        font.draw(batch, text, getX(), getY() + super.getHeight() * 0.5f + layout.height * 0.5f, getWidth(), Align.center, true);
        batch.setShader(null);
    }


    /**
     * Measures at scale 1, then stores and applies the scale that gives text of this height.
     */
    public void fitTextWidth(float width) {
        font.getData().setScale(1);
        layout.setText(font, "Sample text");
        setFontScale(width / layout.height);
    }

    @Override
    public float getHeight() {
        // Reports the text height from the last layout, set by setFontScale or drawText.
        return layout.height;
    }

    public void setFontScale(float fontScale) {
        this.fontScale.setValue(fontScale);
        font.getData().setScale(fontScale);
        // Measures the text again without wrapping, so getHeight matches the new scale.
        layout.setText(font, text);
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
    }


}
