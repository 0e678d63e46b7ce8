/*
 * A table row with a tinted background, two stacked labels on the left and, on the right, a label
 * beside an icon. Every size is a fraction of the row's width and height given at construction.
 * setCollapse later pads the icon's cell so that the icon takes up a smaller share of the row
 * height.
 */
package app.colorpicker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/** A scene2d {@link Table} showing three text labels and an icon. */
public class InfoRow extends Table {
    private final Cell cell;// The cell holding the icon
    /**
     * Row height at construction, kept so that setCollapse computes padding from it.
     */
    private final float baseHeight;
    private final float baseWidth;

    public InfoRow(float width, float height, Texture rectTexture, Color backColor, String topText, String bottomText,
                    String rightText, Color fontColor, TextureRegion iconRegion, BitmapFont topFont, BitmapFont rightFont) {

        // rectTexture is used as background
        setBackground(new TextureRegionDrawable(new TextureRegion(rectTexture)));
        // The table's color tints its background drawable.
        setColor(backColor);
        // Left side - two labels
        Table leftTable = new Table();
        FitTextLabel topLabel = new FitTextLabel(topText, fontColor, topFont);
        float topLabelScale = 0.5f;
        float topLabelScaleVert = 0.23f;
        // Each left label gets half the row width and 23% of its height, for example 200 by 23 in
        // a row 400 by 100.
        topLabel.setSize(topLabelScale * width, topLabelScaleVert * height);

        FitTextLabel bottomLabel = new FitTextLabel(bottomText, fontColor, topFont);
        bottomLabel.setSize(topLabelScale* width, topLabelScaleVert * height);
        FitTextLabel.equalizeSizes(topLabel, bottomLabel);

        topLabel.alignLeft();
        bottomLabel.alignLeft();


        leftTable.add(topLabel).expandY().center().row();
        leftTable.add(bottomLabel).expandY().center();
        // The left column is 70% of the row height, with a left margin of 2% of the row width.
        add(leftTable).expandX().height(0.7f * height).left().padLeft(0.02f * width);

        // Right side - label
        Table rightTable = new Table();
        FitTextLabel rightLabel = new FitTextLabel(rightText, fontColor, rightFont);

        float rightScaleHor = 0.2f;
        float rightScaleVert = 0.4f;
        // The right label gets 20% of the row width and 40% of its height.
        rightLabel.setSize(rightScaleHor * width, rightScaleVert * height);
        FitTextLabel.equalizeSizes(rightLabel);

        rightLabel.alignRight();

        rightTable.add(rightLabel).expandX().left();

        Image icon = new Image(iconRegion);
        icon.setScaling(Scaling.fit);
        // The icon cell is kept so that setCollapse can pad it, and its width is 10% of the row
        // width.
        cell = rightTable.add(icon).width(0.1f * width).expandX().center();

        // The right side takes 35% of the row width, with a right margin of 3%.
        add(rightTable).width(0.35f * width).expandX().right().padRight(0.03f * width);

// Origin at the center of the icon:
        icon.setOrigin(Align.center);
        icon.setScale(1);

        baseHeight = height;
        baseWidth = width;
    }

// Pads the icon cell so that it takes pScale of the row height
    public void setCollapse(float pScale) {
        // Splits the unused share of the height evenly between top and bottom padding. With a base
        // height of 100 and pScale 0.6, the offset is 0.4 and each side gets 20, leaving 60. A
        // pScale of 1 gives no padding, and a pScale above 1 gives negative padding.
        float offset = (1.0f - pScale);
        cell.padTop(baseHeight * offset * 0.5f);
        cell.padBottom(baseHeight * offset * 0.5f);
    }
}
