/*
 * A button that shows and hides a SliderPanel placed near the top of the screen and passes the
 * slider's values to a ValueListener. The panel is added to the button's stage on the first click
 * and then kept there, and it is only shown or hidden after that. While the panel is open, act
 * hides it on a new touch that lands outside both the panel and the button.
 */
package app.colorpicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SliderPopupButton extends WidgetGroup {
    /** Creates a button that toggles a slider popup when clicked.
     * @param initialValue  The initial value of the slider. */
    public SliderPopupButton(TextureRegion texture, float initialValue) {
        button = new Image(texture);

        setWidth(button.getWidth());
        setHeight(button.getHeight());
        addActor(button);

        // Forwards through the field, so a listener set later with setListener still receives
        // values. Without one, the values are dropped.
        SliderPanel.ValueListener listener = new SliderPanel.ValueListener() {
            @Override
            public void onValueChanged(float currentValue) {
                if (SliderPopupButton.this.listener != null) {
                    SliderPopupButton.this.listener.onValue(currentValue);
                }
            }
        };

        popup = new SliderPanel(listener);
        popup.setValue(initialValue);
        setPopupVisible(false);

        button.addListener(new ClickListener() {

            @Override
            public void clicked (InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (event.getType() == InputEvent.Type.touchUp) {
                    // The stage only exists once the button has been added to one, so the panel
                    // joins it on the first click.
                    if (popup.getStage() == null) {
                        getStage().addActor(popup);
                        popup.toFront();
                    }
                    if (popup.isVisible()) {
                        setPopupVisible(false);
                    }
                    else {


                        // Tries to center the panel on the button's left edge, and falls back to
                        // 10 from the screen edge when it would start off screen. For example, x =
                        // 50 with a panel 400 wide gives -150, which becomes 10.
                        float popupX = getX() - popup.getWidth() / 2;
                       if (popupX < 0) {
                           popupX = 10;
                       }
                       float screenWidth = Gdx.graphics.getWidth();
                       if (getX() + popup.getWidth() / 2 > screenWidth) {
                           // This check uses the button's x plus half the panel width, so it can
                           // override the left clamp and put the panel 10 from the right edge.
                           popupX = screenWidth - popup.getWidth() - 10;// right bound.
                       }

                        // Lowers the panel below the top of the screen by 1.15 times the sum of
                        // the parent's height and the panel's height. For example, a screen 800
                        // high, a parent 100 high and a panel 66 high give y = 800 - 190.9 =
                        // 609.1.
                        popup.setPosition(popupX, Gdx.graphics.getHeight() - ((button.getParent().getHeight() + popup.getHeight()) * 1.15f));
                        setPopupVisible(true);
                    }
                }
            }
        });

        popup.setWidth(Gdx.graphics.getWidth() * 0.8f);
        // getHeight returns an int, so this is integer division; a screen 800 high gives 66.
        popup.setHeight(Gdx.graphics.getHeight() / 12);
    }

    @Override
    public void act(float delta) {
        if (Gdx.input.justTouched() && popup.isVisible()) {
            // Input y is measured from the top, so it is flipped to match bottom-up stage
            // coordinates.
            // A touch on the button itself is left to its click, which closes the popup.
            Vector2 local = screenToLocalCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));
            if (!popup.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY()) && hit(local.x, local.y, true) == null) {
                setPopupVisible(false);
            }
        }
        super.act(delta);
    }

    private Image button;
    SliderPanel popup;
    private SliderPopupButton.ValueListener listener;



    public interface ValueListener {
        void onValue(float currentValue);
    }

    void setListener(SliderPopupButton.ValueListener listener) {
        this.listener = listener;
    }

    /**
     * Only the panel's visibility changes; it stays on the stage.
     */
    void setPopupVisible(boolean isVisible) {
        popup.setVisible(isVisible);
    }


    @Override
    public void layout() {
        super.layout();
        popup.layout();
    }

    @Override
    public void setColor(Color color) {
        button.setColor(color);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        button.setSize(getWidth(), getHeight());
    }
}
