/*
 * Runs on the rendering thread after a successful daily-bonus fetch. It records the bonus as
 * opened and gives the button its opened look, then offers the picture-choice dialog when
 * hasCimFile is true, or else opens the picture directly.
 */
package com.talrarel.coloringforadults.screens;

import app.core.ColoringApp;
import app.screens.ColoringScreen;

class DailyBonusLoadTask implements Runnable {
    final DailyBonusCallback callback;

    DailyBonusLoadTask(DailyBonusCallback callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.clickListener.state.markOpened();
        this.callback.clickListener.button.showOpened();
        if (this.callback.provider.hasCimFile()) {
            this.callback.clickListener.mainScreen.showPictureChoiceDialog(this.callback.provider, this.callback.overlay, this.callback.category);
        } else {
            ColoringApp.switchScreen(new ColoringScreen(this.callback.provider));
        }
    }
}
