/*
 * Shows a slider between a 30 wide spacer and a 90 wide cell on a white background, with a light
 * gray circle drawn in the middle of the right cell as a size preview. Moving the slider sets the
 * circle radius to 30 times the value and passes the value to the listener.
 */
package app.colorpicker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.core2.Assets;

public class SliderPanel extends Table {

    public interface ValueListener {
        void onValueChanged(float value);
    }

    /**
     * Circle radius in pixels at slider value 1.
     */
    final int baseRadius = 30;

    int radius = baseRadius;

    StyledSlider slider;

    Cell sliderCell;

    Vector2 dragPoint = new Vector2();

    ValueListener listener;

    public SliderPanel(ValueListener listener) {

        this.listener = listener;

        TextureRegionDrawable background = new TextureRegionDrawable(
                new TextureRegion(Assets.getSliderBackground()));
        TextureRegionDrawable knob = new TextureRegionDrawable(
            new TextureRegion(Assets.getSliderKnob()));

        Slider.SliderStyle style = new Slider.SliderStyle(background, knob);

        // Range 0.08 to 1 in steps of 0.01, so the radius runs from 2 (30 * 0.08, truncated) to
        // 30; value 0.5 gives 15.
        slider = new StyledSlider(0.08f, 1, 0.01f, false, style);
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                radius = (int) (baseRadius * slider.getValue());
                SliderPanel.this.listener.onValueChanged(slider.getValue());
            }
        });

        add().width(30);

        sliderCell = add(slider).expand().fill();

        add().width(90).fillY();

        this.setBackground(new TextureRegionDrawable(new TextureRegion(
                Assets.getWhiteTexture())));

        setColor(Color.WHITE);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The batch is ended while the ShapeRenderer draws and begun again afterwards, since the
        // two cannot draw at the same time.
        batch.end();

        ShapeRenderer shapeRenderer = new ShapeRenderer();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Color.LIGHT_GRAY);
        // 45 from the right edge is the middle of the 90 wide end cell.
        shapeRenderer.circle(getX() + getWidth() - 45, getY() + getHeight() / 2, radius);
        shapeRenderer.end();
        shapeRenderer.dispose();

        batch.begin();
    }

    public boolean contains(float x, float y) {
        // Half-open test in the same coordinates as getX and getY.
        return (x >= getX() && x < getX() + getWidth()
                && y >= getY() && y < getY() + getHeight());
    }

    public void setValue(float value) {
        // Slider fires a change event when the value actually changes, unless programmatic change
        // events are turned off, so the radius and the listener follow.
        slider.setValue(value);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        slider.setSize(sliderCell.getMaxWidth(), sliderCell.getPrefHeight());

        // Same position and size, so Actor.setBounds sees no size change and does not call
        // sizeChanged again.
        setBounds(getX(), getY(), getWidth(), getHeight());
    }
}
