/*
 * Finishes sharing once the picture is fetched. On success it composes a framed, half-size PNG,
 * wraps its path with the category and picture name in a RestPicture, and uploads it. On failure
 * it logs the error and shows a localized message. Both paths remove the loading overlay.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.core.ColoringApp;
import app.core2.Texts;
import app.colorpicker.LoadingOverlay;
import app.bridge.ActionCallback;
import app.rest.RestPicture;

class ShareCallback implements ActionCallback {

    final OptionSelectListener optionListener;
    final LoadingOverlay overlay;

    ShareCallback(OptionSelectListener optionListener, LoadingOverlay overlay) {
        this.optionListener = optionListener;
        this.overlay = overlay;
    }

    @Override
    public void onFailure() {
        Gdx.app.error("Gallery.ShareButton", "Fail to load color image");
        ColoringApp.getServices().showMessage(
                Texts.get("GALLERY_SHARE_RESULT_PREPARING_IMAGE_ERROR"));
        this.overlay.remove();
    }

    @Override
    public void onSuccess() {
        // The picture's pic file is passed as the frame, which is drawn centred over the cim
        // image.
        FileHandle pictureFile = this.optionListener.callback.imageListener.screen.composeShareImage(
                this.optionListener.callback.imageListener.picture.getCimFile(), this.optionListener.callback.imageListener.picture.getPicFile());
        RestPicture restPicture = new RestPicture(pictureFile.path(),
                this.optionListener.callback.imageListener.picture.getCategory().getName(), this.optionListener.callback.imageListener.picture.getName());
        ColoringApp.getServices().uploadPicture(restPicture);
        this.overlay.remove();
    }
}
