/*
 * Acts on the option picked in a gallery picture's menu; the indices follow the order in
 * getDialogOptions. Open and duplicate switch to a ColoringScreen, delete asks for confirmation
 * through a QuitDialog, and share shows an overlay while the picture is fetched for ShareCallback.
 * Cancel and any other index do nothing.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;

import app.colorpicker.LoadingOverlay;
import app.colorpicker.OptionMenu;
import app.colorpicker.QuitDialog;
import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.Texts;
import app.screens.ColoringScreen;

class OptionSelectListener implements OptionMenu.SelectListener {

    final OptionsDialogCallback callback;

    OptionSelectListener(OptionsDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSelect(final int selectedIndex) {
        switch (selectedIndex) {
        case 0:
        case 1:
            // Cases 0 and 1 share this branch; only duplicate saves a timestamped copy, before the
            // coloring screen opens.
            if (selectedIndex == 1) {
                this.callback.imageListener.picture.saveWithTimestamp();
            }
            ColoringApp.switchScreen(new ColoringScreen(this.callback.imageListener.picture));
            break;
        case 2:
            QuitDialog dialog = new QuitDialog(this.callback.imageListener.screen.tableBackground, Assets.getSkin(),
                    Texts.get("GALLERY_DELETE_IMAGE_DIALOG_CONTENT"),
                    Texts.get("GALLERY_DELETE_IMAGE_DIALOG_LEFT_BUTTON"),
                    Texts.get("GALLERY_DELETE_IMAGE_DIALOG_RIGHT_BUTTON"));

            // Example: a 1920-pixel-high screen passes 48.
            dialog.getMessage().fitTextWidth(Gdx.graphics.getHeight() * (0.1f / 4));
            dialog.getConfirmButton().addListener(new DeleteDialogListener(this, dialog));
            // Clears focus so that no gallery actor keeps keyboard or scroll focus behind the
            // dialog.
            this.callback.imageListener.screen.stage.unfocusAll();
            dialog.show(this.callback.imageListener.screen.stage);
            break;
        case 3:
            LoadingOverlay overlay = new LoadingOverlay(false);
            this.callback.imageListener.screen.stage.addActor(overlay);
            // Asks for a frame so the overlay is drawn even when continuous rendering is off.
            Gdx.graphics.requestRendering();
            this.callback.imageListener.picture.fetch(new ShareCallback(this, overlay));
            this.callback.imageListener.screen.reportPending = true;
            break;
        case 4:
            break;
        default:
            break;
        }
    }
}
