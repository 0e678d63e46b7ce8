/*
 * A text field drawn over a background image, with a clear field background, a light gray cursor
 * and centered white text. The font is the app's shared font, scaled to 40% of the scale at which
 * a sample string fills the field's height. The shared font's scale is global, so it is applied
 * again before each draw and on each typed key, and the group draws with a distance-field shader.
 */
package app.colorpicker;

import app.core.ColoringApp;
import app.painting.FloatHolder;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.DistanceFieldFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

public class TextInputBox extends Group {
    /**
     * Each instance creates its own distance-field shader.
     */
    ShaderProgram shader = DistanceFieldFont.createDistanceFieldShader();
    protected FloatHolder fontScale = null;

    boolean enabled = false;
    private final BitmapFont font;

    private final TextField textField;
    private float fontSize;

    public TextInputBox(String preset, TextureRegion backTexture, Texture whiteTexture, float textInputWidth,
                        float textInputHeight, float paddingX, float paddingY) {
       Image backImage = new Image(backTexture);
        backImage.setScaling(Scaling.fit);
        backImage.setSize(textInputWidth, textInputHeight);

        TextureRegion textInputBackTexture = new TextureRegion(whiteTexture);
        // Tinted CLEAR so the field's background, focus and disabled backgrounds are transparent
        // and the back image shows through.
        Drawable textInputBackDrawable = new TextureRegionDrawable(textInputBackTexture).tint(Color.CLEAR);

        // The cursor drawable
        TextureRegion cursorRegion = new TextureRegion(whiteTexture);
        Drawable cursorDrawable = new TextureRegionDrawable(cursorRegion).tint(Color.LIGHT_GRAY);

        font = ColoringApp.getInstance().fonts.getFont();
        // The field fills the box minus paddingY at top and bottom, and minus paddingX at each
        // side below.
        float textFieldHeight = textInputHeight - 2 * paddingY;
       // fitScale leaves the font at scale 1, and the next line sets the scale that will be used.
       fontSize = 0.4f * fitScale(font, "Sample text", textFieldHeight);
       font.getData().setScale(fontSize);

        Color fontColor = Color.WHITE;

        TextField.TextFieldStyle textFieldStyle;
        textFieldStyle = new TextField.TextFieldStyle(font, fontColor,textInputBackDrawable, textInputBackDrawable, textInputBackDrawable);

        textField = new TextField(preset, textFieldStyle);
        textField.getStyle().cursor = cursorDrawable;

        textField.setPosition(paddingX, paddingY);

        textField.setSize(textInputWidth - 2 * paddingX, textFieldHeight);
        textField.setAlignment(Align.center);

        textField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField textField, char c) {
                // Other users of the shared font may have changed its scale, so it is set again
                // before the field measures the new character.
                font.getData().setScale(fontSize);
                textField.setPasswordMode(false);
            }
        });

        this.setSize(textInputWidth, textInputHeight);

        addActor(backImage);
        addActor(textField);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        font.getData().setScale(fontSize);
        // The shader is only active for this group's children, and setting it to null afterwards
        // restores the batch's default shader.
        batch.setShader(shader);
        super.draw(batch, parentAlpha);
        batch.setShader(null);
    }

    /**
     * Measures the sample at scale 1 and returns the ratio of rowHeight to the sample's height.
     * For example, a row 40 high and a sample 20 high give a scale of 2. An empty sample gives a
     * height of 0 and an infinite scale. The font is left at scale 1.
     */
    public float fitScale(BitmapFont font, String sample, float rowHeight) {
        GlyphLayout layout;

        // Measure the sample at scale 1
        font.getData().setScale(1f);
        layout = new GlyphLayout();
        layout.setText(font, sample);
        // font metrics are read but not used
        font.getCapHeight();
        font.getDescent();
        font.getLineHeight();
        font.getCapHeight();

        // Pick a scale so that the measured sample fills rowHeight
        return rowHeight * 1.0f / layout.height;
    }

    // Getter for the TextField
    public TextField getTextField() {
        return textField;
    }
}
