/*
 * Adds a delete button to the picture toolbar. A click marks the screen as pending and asks the
 * asset cache to delete the picture. On success the picture is removed from the screen's scroll
 * pane, and in both outcomes the result is shown.
 */
package app.picture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talrarel.coloringforadults.Rest.RestResult;
import com.talrarel.coloringforadults.screens.BaseScreen;

import app.core.ColoringApp;
import app.rest.RestPicture;
import app.rest.RestResponseListener;

public class DeletePictureToolbar extends PictureToolbar {
    public DeletePictureToolbar(RestPicture picture, Skin skin, BaseScreen screen) {
        super(picture, skin, screen);
        // The height is one twentieth of the screen height, using integer division, so a
        // 1080-pixel screen gives 54.
        setHeight(Gdx.graphics.getHeight() / 20);
    }

    /**
     * Runs inside the base constructor's layout build, after row and buttonSize are set, so it can
     * use only base-class state.
     */
    @Override
    protected void addMoreButton() {
        ImageButton button = new ImageButton(getSkin(), "delete");
            button.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, float x, float y) {
                    screen.reportPending = true;
                    ColoringApp.getAssetCache().deletePicture(picture, new RestResponseListener(ColoringApp.getAssetCache()) {
                        @Override
                        public void onFailure(RestResult result) {
                            screen.showRestResult(result);
                        }

                        @Override
                        public void onSuccess(RestResult result) {
                            ((PictureScrollPane) screen.getScrollPane()).removePicture(picture);
                            screen.showRestResult(result);
                        }
                    });
                }
            });
            // Replaces the base class's more button, with no expandX, so it sits right after the
            // like count.
            row.add(button).right().size(buttonSize, buttonSize);
    }
}
