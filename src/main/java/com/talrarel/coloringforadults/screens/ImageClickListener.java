/*
 * Opens the options for one gallery picture: on touch-up it fetches the picture with an
 * OptionsDialogCallback, which shows the menu on success; later callbacks read the screen and
 * picture from here.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.colorpicker.LoadingOverlay;
import app.painting.CategoryPicture;

class ImageClickListener extends ClickListener {

    final GalleryScreen screen;
    final CategoryPicture picture;

    ImageClickListener(GalleryScreen screen, CategoryPicture picture) {
        this.screen = screen;
        this.picture = picture;
    }

    private void openOptions() {
        LoadingOverlay overlay = new LoadingOverlay(false);
        picture.fetch(new OptionsDialogCallback(this, overlay));
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (event.getType() == InputEvent.Type.touchUp) {
            openOptions();
        }
    }
}
