/*
 * Receives the result of fetching the tapped picture. On success it shows a menu dialog with five
 * localized options and attaches an OptionSelectListener, which reads the screen and picture back
 * through imageListener. On failure it only removes the overlay.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;

import app.bridge.ActionCallback;
import app.colorpicker.DialogOption;
import app.colorpicker.LoadingOverlay;
import app.colorpicker.MenuDialog;
import app.colorpicker.OptionMenu;
import app.core.ColoringApp;
import app.core2.Texts;

class OptionsDialogCallback implements ActionCallback {

    final ImageClickListener imageListener;
    final LoadingOverlay overlay;

    OptionsDialogCallback(ImageClickListener imageListener, LoadingOverlay overlay) {
        this.imageListener = imageListener;
        this.overlay = overlay;
    }

    DialogOption[] getDialogOptions()
    {
        // Example at 1080x1920: each option is 1026 wide and 147 high, the height coming from
        // integer division.
        int width = (int)(Gdx.graphics.getWidth() * 0.95f);
        int height = Gdx.graphics.getHeight() / 13;
        // The order of this array sets the indices that OptionSelectListener.onSelect switches on,
        // so a reorder must change both.
        return new DialogOption[] {
                new DialogOption(
                        Texts.get("GALLERY_PICTURE_DIALOG_OPEN"),
                        width, height, false),
                new DialogOption(
                        Texts.get("GALLERY_PICTURE_DIALOG_DUPLICATE"),
                        width, height, false),
                new DialogOption(
                        Texts.get("GALLERY_PICTURE_DIALOG_DELETE"),
                        width, height, false),
                new DialogOption(
                        Texts.get("GALLERY_PICTURE_DIALOG_SHARE_INSPIRATION"),
                        width, height, false),
                new DialogOption(
                    Texts.get("GALLERY_PICTURE_DIALOG_CANCEL"),
                    width, height, false), };
    }

    @Override
    public void onFailure() {
        this.overlay.remove();
    }

    @Override
    public void onSuccess() {
        // No menu is shown while a screen switch is under way, so no dialog is added to a stage
        // that is being left.
        if (!ColoringApp.isScreenSwitching()) {
            final OptionMenu optionMenu = new OptionMenu(true, getDialogOptions());
            final MenuDialog menu = new MenuDialog(optionMenu);
            menu.show(this.imageListener.screen.stage);
            optionMenu.setSelectionListener(new OptionSelectListener(this));
        }
    }

}
