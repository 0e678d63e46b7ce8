/*
 * Carries the context of one daily-bonus download and turns its result into work on the rendering
 * thread. Failure posts a NoInternetTask and success posts a DailyBonusLoadTask, and both tasks
 * read this object's fields.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;

import app.colorpicker.LoadingOverlay;
import app.bridge.ActionCallback;

import com.galratec.framework.coloring.dynamicCategories.Category;

class DailyBonusCallback implements ActionCallback{
    final DailyBonusClickListener clickListener;
    final LoadingOverlay overlay;
    final MainScreen.DailyPictureProvider provider;
    final Category category;

    DailyBonusCallback(DailyBonusClickListener clickListener, LoadingOverlay overlay, MainScreen.DailyPictureProvider provider, Category category) {
        this.clickListener = clickListener;
        this.overlay = overlay;
        this.provider = provider;
        this.category = category;
    }

    public void onFailure() {
        // Gdx.app.postRunnable runs the task at the start of the next frame on the rendering
        // thread, so scene2d actors are changed there whatever thread fetch reports on.
        Gdx.app.postRunnable(new NoInternetTask(this));
    }

    public void onSuccess() {
        Gdx.app.postRunnable(new DailyBonusLoadTask(this));
    }
}
