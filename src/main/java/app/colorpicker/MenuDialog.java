/*
 * Wraps an OptionMenu in a skin-styled Dialog whose preferred size is the screen size at
 * construction. The dialog removes itself when the Back key is released or when the menu reports
 * that it closed. The menu's own close icon is removed because the dialog handles closing.
 */
package app.colorpicker;

import app.core2.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

/** Full-screen dialog that hosts an {@link OptionMenu}.
 */
public class MenuDialog extends Dialog {
    /**
     * Screen width at construction, returned by getPrefWidth.
     */
    float prefWidth;
    float prefHeight;

    public MenuDialog(OptionMenu optionMenu) {
        super("", Assets.getSkin(), "confirm");

        // The back key closes the dialog.
        addListener(new InputListener() {
            @Override
            public boolean keyUp(InputEvent event, int keycode) {
                if (keycode == Input.Keys.BACK) {
                    remove();
                }
                // Returns false so the key event is not marked as handled.
                return false;
            }
        });

        prefWidth = Gdx.graphics.getWidth();
        prefHeight = Gdx.graphics.getHeight();

        // Removed before the menu joins a stage, so setStage never places the icon.
        optionMenu.removeCloseIcon();
        optionMenu.setCloseListener(new OptionMenu.CloseListener() {
            @Override
            public void onClose() {
                // The menu's close already removes the menu, and this also takes the dialog off
                // the stage.
                remove();
            }
        });
        addActor(optionMenu);
    }

    @Override
    public float getPrefHeight() {
        return prefHeight;
    }

    @Override
    public float getPrefWidth() {
        return prefWidth;
    }

    /** Shows the dialog within the given stage.
     * @param stage  An active stage. */
    @Override
    public Dialog show(Stage stage) {
        // Passes an empty action sequence, so the dialog appears without the default show
        // animation.
        super.show(stage, Actions.sequence());
        return this;
    }

}
