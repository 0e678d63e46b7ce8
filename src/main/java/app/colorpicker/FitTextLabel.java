/*
 * Draws one line of text with a bitmap font through a distance-field shader, shrinking the font
 * scale so the text fits the actor's box. The scale lives in a FloatHolder that can be shared
 * between labels. getFitWidth, relayout and drawText first rewrite the font's scale from that
 * holder, since getFitHeight leaves the font at scale 1. Size changes and setText rerun the fit,
 * and the static equalize methods pick the smallest width or height fit over several labels and
 * give them all that one scale.
 */
package app.colorpicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.DistanceFieldFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import app.painting.FloatHolder;
import app.bridge.Mapper;

public class FitTextLabel extends Actor {

    protected ShaderProgram shader;

    protected BitmapFont font;

    protected String text;

    protected Color color;

    /**
     * Default holder starting at scale 1; the four-argument constructor swaps in a caller's
     * holder.
     */
    protected FloatHolder scale = new FloatHolder(1);

    GlyphLayout glyphLayout;

    private int align = Align.center;

    public FitTextLabel(String text, Color color, BitmapFont font) {

        this.color = color;
        this.font = font;
        font.setColor(color);

        shader = DistanceFieldFont.createDistanceFieldShader();
        this.text = text;

        // setWidth is not overridden, so unlike setSize it does not relayout, which would fail
        // here since glyphLayout is created below.
        this.setWidth(Gdx.graphics.getWidth());

        glyphLayout = new GlyphLayout();
    }

    public FitTextLabel(String text, Color color, BitmapFont font, FloatHolder scale) {
        this(text, color, font);
        this.scale = scale;
    }

    public static void equalizeSizes(FitTextLabel... labels) {

        // Throws on an empty array. The result is the smallest of every label's width fit and
        // height fit, so each label's text fits both its width and its height.
        float size = labels[0].getFitWidth();

        float currentSize;

        for(FitTextLabel label : labels) {

            currentSize = label.getFitWidth();

            float height = label.getFitHeight();

            if(currentSize < size)
                size = currentSize;

            if(height < size)
                size = height;
        }

        for(FitTextLabel label : labels) {
            label.setFontScale(size);
        }
    }

    /**
     * Shrinks the scale so text measured at textWidth takes 90% of the actor width; a result of
     * zero or less is ignored.
     */
    private void fitToWidth(float textWidth) {

        float width = super.getWidth();

        // Fits only when the text is wider than the screen or the box: box 300 with text 400 wide
        // at scale 1 gives 300 * 0.9 * 1 / 400 = 0.675.
        if(Gdx.graphics.getWidth() < textWidth || textWidth > width) {

            float requestedSize = super.getWidth() * 0.9f * font.getScaleX() / textWidth;

            if(requestedSize > 0) {

                font.getData().setScale(requestedSize);
                scale.setValue(requestedSize);
            }
        }

        glyphLayout.setText(font, text);
    }

    /**
     * Measures at the stored scale, then shrinks if needed; the final setText records the layout
     * at the possibly new scale.
     */
    private void relayout() {
        font.getData().setScale(scale.getValue());
        glyphLayout.setText(font, text);
        fitToWidth(glyphLayout.width);
        glyphLayout.setText(font, text);
    }

    /**
     * Same as equalizeSizes for a list; every element must be a FitTextLabel and the list must not
     * be empty.
     */
    public static void equalizeList(ArrayList list) {

        float size = ((FitTextLabel) list.get(0)).getFitWidth();

        float currentSize;

        for(Object object : list) {

            FitTextLabel label = (FitTextLabel) object;

            currentSize = label.getFitWidth();

            float height = label.getFitHeight();

            if(currentSize < size)
                size = currentSize;

            if(height < size)
                size = height;
        }

        for(Object object : list) {

            FitTextLabel label = (FitTextLabel) object;

            label.setFontScale(size);
        }
    }

    public static void equalizeArray(Object[] objects, Mapper mapper) {

        float size = mapper.convert(objects[0]).getFitWidth();

        float currentSize;

        for(Object object : objects) {

            currentSize = mapper.convert(object).getFitWidth();

            float height = mapper.convert(object).getFitHeight();

            if(currentSize < size)
                size = currentSize;

            if(height < size)
                size = height;
        }

        for(Object object : objects) {
            mapper.convert(object).setFontScale(size);
        }
    }

    public void fitWidth(float width) {

        if(width < Gdx.graphics.getWidth() && width > 0) {
            // Narrows the box around its centre: x 0, width 300 and fitWidth(200) move x to 50.
            // Widths of zero or less, or at least the screen width, leave the box as it is but
            // still relayout.
            setPosition(getX() + (getWidth() - width ) / 2, getY());
            setWidth(width);
        }

        relayout();
    }

    public void updateText(String text, boolean relayout) {

        this.text = text;

        // With relayout false the scale stays as it was; drawText still remeasures the new text at
        // draw time.
        if(relayout)
            relayout();
    }

    public void setTextColor(Color color) {
        // Applied to the font only in drawText.
        this.color = color;
    }

    public void setFontScale(float scale) {

        this.scale.setValue(scale);
        font.getData().setScale(scale);

        glyphLayout.setText(font, text);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        drawText(batch);
    }

    public void alignLeft() {
        this.align = Align.left;
    }

    public void alignRight() {
        this.align = Align.right;
    }

    @Override
    public float getHeight() {
        // Returns the measured text height, not the actor's box height, which the code here reads
        // through super.getHeight().
        return glyphLayout.height;
    }

    public String getText() {
        return text;
    }

    public float getFitWidth() {

        font.getData().setScale(scale.getValue());

        glyphLayout.setText(font, text);

        // Scale at which the text would exactly fill the box width: width 200 with text 400 wide
        // at scale 1 gives 0.5. Empty text measures zero width and gives infinity.
        return 1 * super.getWidth() * font.getScaleX() / glyphLayout.width;
    }

    public float getFitHeight() {

        // Measured at scale 1, so the result is the scale at which the text height equals the box
        // height; the font keeps scale 1 afterwards.
        font.getData().setScale(1);

        glyphLayout.setText(font, text);

        font.getCapHeight();
        font.getDescent();
        font.getLineHeight();
        font.getCapHeight();

        return 1 * super.getHeight() * font.getScaleY() / glyphLayout.height;
    }

    protected void drawText(Batch batch) {

        font.getData().setScale(scale.getValue());
        font.setColor(color);

        glyphLayout.setText(font, text);

        // Reset to null after drawing so later sprites in the batch use the default shader.
        batch.setShader(shader);

        font.getDescent();
        font.getLineHeight();
        font.getCapHeight();

        // BitmapFont.draw takes y as the top of the text, so placing it half the text height above
        // the box middle centres the line vertically.
        if(align == Align.left)
            font.draw(batch, text, getX(), getY() + super.getHeight() * 0.5f
                    + glyphLayout.height * 0.5f);

        else if(align == Align.right)
            font.draw(batch, text, getX() + super.getWidth() - glyphLayout.width,
                    getY() + super.getHeight() * 0.5f + glyphLayout.height * 0.5f);
        else
            font.draw(batch, text, getX(), getY() + super.getHeight() * 0.5f
                    + glyphLayout.height * 0.5f, getWidth(), Align.center, false);

        batch.setShader(null);
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);

        relayout();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        relayout();
    }

    public void setText(String text) {
        updateText(text, true);
    }
}
