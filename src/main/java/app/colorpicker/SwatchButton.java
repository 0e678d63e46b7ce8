/*
 * A colour swatch tile: a light-grey ring behind a square tinted with the given colour, with a
 * cross icon on top that is shown instead of the ring while selected. The swatch and the cross
 * each get a listener from createClickListener. On touch-up when unlocked, a palette that reports
 * not editing resets its swatches, selects this one and opens the shared ColorPickerTable on it.
 * Otherwise the swatch's colour goes to the listener and the palette is hidden.
 */
package app.colorpicker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Scaling;
import app.core.ColoringApp;
import app.core2.Assets;

public class SwatchButton extends Group{
    Image selectedImage;
    Image ringImage;
    final ColorPickerTable owner;

    public SwatchButton(int size, ColorPickerTable owner, Color color, ColorPalette.ColorListener listener, ColorPalette palette) {
        this.owner = owner;
        selectedImage = new Image(Assets.getCrossIcon());
        selectedImage.getDrawable().setMinWidth(size);
        selectedImage.getDrawable().setMinHeight(size);
        selectedImage.setSize(size, size);
        selectedImage.setScaling(Scaling.stretch);
        ringImage = new Image(Assets.getWhiteTexture());
        ringImage.setColor(Color.LIGHT_GRAY);
        ringImage.getDrawable().setMinWidth(size+4f);
        ringImage.getDrawable().setMinHeight(size+4f);
        ringImage.setSize(size+4f, size+4f);
        ringImage.setScaling(Scaling.stretch);

        final Image swatch = new Image(Assets.getWhiteTexture());
        swatch.setColor(color);
        swatch.getDrawable().setMinWidth(size);
        swatch.getDrawable().setMinHeight(size);
        swatch.setSize(size, size);
        swatch.setScaling(Scaling.stretch);
        swatch.addListener(createClickListener(color, listener, palette, swatch));

        selectedImage.addListener(createClickListener(color, listener, palette, swatch));

        this.addActor(ringImage);
        this.addActor(swatch);
        this.addActor(selectedImage);

        this.setSize(size+4f, size+4f);
        swatch.toFront();
        selectedImage.toFront();
        // The ring is 4 larger than the swatch, so padding is 2; size 40 gives a 44 ring with the
        // swatch at (2, 2).
        float padding = (size+4f - size) / 2;
        swatch.setPosition(padding, padding);
        selectedImage.setPosition(padding, padding);
        setSelected(false);
    }

    public ClickListener createClickListener(final Color color, final ColorPalette.ColorListener listener, final ColorPalette palette, final Image swatch) {
        return new ClickListener(){
            @Override
            public void clicked(InputEvent e, float x, float y) {
                super.clicked(e, x, y);
                // Only touch-up events act; a locked app shows the locked dialog and stops there.
                if((e.getType() == InputEvent.Type.touchUp)){
                    if(!ColoringApp.getEventHandler().isUnlocked()){
                        palette.showLockedDialog();
                        return;
                    }
                    if (palette.isNotEditing()){
                        palette.resetSwatches();
                        setSelected(true);
                        owner.setVisible(true);
                        // The picker writes each colour into both the swatch tint and the Color
                        // passed in, which set() changes in place, so the caller's instance
                        // changes too. onTouchUp ends edit mode.
                        owner.setListener(new ColorPickerTable.ColorPickerListener() {
                            @Override
                            public void onTouchUp() {
                                palette.exitEditMode();
                            }

                            @Override
                            public void onColorChanged(Color picked) {
                                swatch.setColor(picked);
                                color.set(picked);
                            }
                        });
                    }else{
                        super.clicked(e, x, y);
                        if (e.getType() == InputEvent.Type.touchUp) {
                            listener.onColorPicked(swatch.getColor());
                            palette.setVisible(false);
                        }
                    }
                }
            }
        };
    }


    /**
     * True shows the cross and hides the ring; the constructor starts unselected.
     */
    public void setSelected(boolean editing) {
        selectedImage.setVisible(editing);
        ringImage.setVisible(!editing);
    }


}
