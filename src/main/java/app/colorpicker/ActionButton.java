/*
 * Builds a dialog option titled with the display name looked up for key, with a black price label
 * for the same key placed at the right. Releasing a touch on it shows the app's loading overlay,
 * passes key to the event handler's purchase call and then runs onClick.
 */
package app.colorpicker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import app.core.ColoringApp;
import app.painting.FloatHolder;

public class ActionButton extends DialogOption {

    private final String priceText;

    protected FitTextLabel priceLabel;

    public ActionButton(String key, float width, float height, FloatHolder scale, Runnable onClick) {
        super(ColoringApp.getEventHandler().getDisplayName(key), width, height, true, scale);

        // Read before layout, which builds the price label from it.
        priceText = ColoringApp.getEventHandler().getPrice(key);

        layout(width, height);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Acts only on touchUp; the loading overlay is shown and the selection reported before the
                // caller's callback runs.
                if(event.getType() == InputEvent.Type.touchUp) {
                    ColoringApp.getInstance().showLoadingOverlay();
                    ColoringApp.getEventHandler().purchase(key);
                    onClick.run();
                }
            }
        });
    }

    private void layout(float width, float height) {

        float labelWidth = 0.27F * width;

        super.label.alignLeft();

        // Without labelScale the price label keeps its own scale starting at 1; with it, the label
        // writes its fitted scales into that shared holder.
        if(labelScale == null)
            priceLabel = new FitTextLabel(priceText, Color.BLACK, ColoringApp.getInstance().fonts.getButtonFont());

        else
            priceLabel = new FitTextLabel(priceText, Color.BLACK, ColoringApp.getInstance().fonts.getButtonFont(), labelScale);

        priceLabel.setSize(labelWidth, height);

        priceLabel.alignRight();

        // The label spans 70% to 97% of the width; for width 400 it is 108 wide at x 280, ending
        // at 388.
        priceLabel.setPosition(width * 0.70F, 0);

        addActor(priceLabel);
    }

}
