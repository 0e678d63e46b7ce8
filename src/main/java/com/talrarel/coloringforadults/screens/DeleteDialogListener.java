/*
 * Handles the confirm button of the delete dialog. On touch-up it queues a DeleteRefreshRunnable
 * to run on the render thread before the next frame, and removes the dialog at once.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.colorpicker.QuitDialog;

class DeleteDialogListener extends ClickListener {

    final OptionSelectListener optionListener;
    final QuitDialog dialog;

    DeleteDialogListener(OptionSelectListener optionListener, QuitDialog dialog) {
        this.optionListener = optionListener;
        this.dialog = dialog;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (event.getType() == InputEvent.Type.touchUp) {
            // Posting the runnable moves the file work and the layout rebuild out of the input
            // handling for this click.
            Gdx.app.postRunnable(new DeleteRefreshRunnable(this));
            this.dialog.remove();
        }
    }
}
