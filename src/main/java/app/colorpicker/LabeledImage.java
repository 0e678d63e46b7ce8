/*
 * A fixed-size group with an icon on top and a text label under it, laid out in a Table sized to
 * the group. The icon's height and the gap below it are fractions of the group height, and the
 * label gets most of what remains. The icon and the label color can be changed after construction.
 */
package app.colorpicker;

import app.core.ColoringApp;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

public class LabeledImage extends Group {

    protected FitTextLabel label;
    Image image;
    boolean highlighted = false;


    public LabeledImage(TextureAtlas.AtlasRegion iconRegion, String text, Color textColor, float groupWidth, float groupHeight, float imageHeightPercent, float padBottomPercent) {
        image = new Image(iconRegion);
        buildLayout(image, text, textColor, groupWidth, groupHeight, imageHeightPercent, padBottomPercent);
    }


    /**
     * The icon keeps Scaling.fit, so any drawable set later keeps its aspect ratio inside its
     * cell.
     */
    private void buildLayout(Image pImage, String text, Color textColor, float groupWidth, float groupHeight, float imageHeightPercent, float padBottomPercent) {
        pImage.setScaling(Scaling.fit);

        Table table = new Table();
        table.setSize(groupWidth, groupHeight);

        float widthPercent = 0.8f;
        // The icon cell is 80% of the table width and imageHeightPercent of its height. The
        // padding below it is padBottomPercent of the group height.
        table.add(pImage).expandX().width(Value.percentWidth(widthPercent, table)).height(Value.percentHeight(imageHeightPercent, table)).padBottom(groupHeight * padBottomPercent).row();
        BitmapFont textFont = ColoringApp.getInstance().fonts.getFont();

        table.top();

        label = new FitTextLabel(text, textColor, textFont);

        // allow text to expand to remaining space and centre vertically within it
        float scaleDown = 0.9f;
        // The label gets 90% of the height left after the icon and the gap. For example, an icon
        // share of 0.5 and a pad of 0.1 give (1 - 0.5 - 0.1) * 0.9 = 0.36 of the group height.
        float heightPercent = (1f - imageHeightPercent - padBottomPercent) * scaleDown;
        label.setSize(table.getWidth(), table.getHeight() * heightPercent);
        // Because the table is aligned to the top, expand lets the label take all of the leftover
        // space and centers it there.
        table.add(label).expand().center();

        FitTextLabel.equalizeSizes(label);


        setWidth(groupWidth);
        setHeight(groupHeight);

        addActor(table);

    }

    public void setImage(TextureAtlas.AtlasRegion newImage) {
        // Only the drawable changes, so the new region is fitted into the icon cell that already
        // exists.
        image.setDrawable(new TextureRegionDrawable(newImage));
    }


    public void setLabelColor(Color textColor) {
        label.setTextColor(textColor);
    }
}
