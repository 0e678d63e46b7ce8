/*
 * Slider subclass that hands its range, step, orientation and style straight to Slider; its
 * sizeChanged override only calls the parent's.
 */
package app.colorpicker;

import com.badlogic.gdx.scenes.scene2d.ui.Slider;

public class StyledSlider extends Slider {

    public StyledSlider(float min, float max, float stepSize, boolean vertical, SliderStyle style) {
        super(min, max, stepSize, vertical, style);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }
}
