/*
 * Runs on the rendering thread after a failed daily-bonus fetch, removing that tap's loading
 * overlay and showing the NO_INTERNET message.
 */
package com.talrarel.coloringforadults.screens;

import app.core.ColoringApp;
import app.core2.Texts;

class NoInternetTask implements Runnable {
    final DailyBonusCallback callback;

    NoInternetTask(DailyBonusCallback callback) {
        this.callback = callback;
    }

    public void run() {
        this.callback.overlay.remove();
        ColoringApp.getServices().showMessage(Texts.get("NO_INTERNET"));
    }
}
