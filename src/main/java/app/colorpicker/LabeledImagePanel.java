/*
 * Lays out a top-aligned table that fills the panel. The image is scaled to fit a cell 80% of the
 * width and imageHeightPercent of the height, and below it sits a label whose height is what
 * remains after the image and labelPadding fractions.
 */
package app.colorpicker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Scaling;
import app.core.ColoringApp;

/**
 * Group showing an image above a label, with height fractions taken from imageHeightPercent and
 * labelPadding.
 */
public class LabeledImagePanel extends Group {

    protected FitTextLabel label;

    boolean ready = false;

    public LabeledImagePanel(Texture texture, String text,
                      Color textColor, float width, float height,
                      float imageHeightPercent, float labelPadding) {

        layout(new Image(texture), text, textColor, width, height, imageHeightPercent, labelPadding);
    }

    private void layout(Image image, String text, Color textColor,
                        float width, float height, float imageHeightPercent,
                        float labelPadding) {

        image.setScaling(Scaling.fit);

        Table container = new Table();

        container.setSize(width, height);

        container.add(image).
                expandX().
                width(Value.percentWidth(0.80F, container))
                .height(Value.percentHeight(imageHeightPercent, container))
                .row();

        container.top();

        label = new FitTextLabel(text, textColor,
                ColoringApp.getInstance().fonts.getLabelFont());

        // For height 200, imageHeightPercent 0.6 and labelPadding 0.1 the label is 200 * 0.3 = 60
        // high; fractions summing past 1 give a negative height.
        float labelHeight = container.getHeight() * (1F - imageHeightPercent - labelPadding);
        label.setSize(container.getWidth(), labelHeight);

        container.add(label).height(labelHeight).expand().bottom().center();

        // With a single label this sets its scale to the smaller of its width fit and height fit,
        // so the text fits the box sized just above.
        FitTextLabel.equalizeSizes(label);

        this.setWidth(width);
        this.setHeight(height);

        addActor(container);
    }

    public FitTextLabel getLabel() {
        return label;
    }
}
