/*
 * Handles a tap on the daily bonus tile. It builds a provider for the current daily picture in a
 * fresh DailyBonus category, puts a loading overlay on the main screen's stage and starts the
 * fetch. A DailyBonusCallback receives the state and button held here for the result tasks.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.colorpicker.DailyBonusButton;
import app.colorpicker.LoadingOverlay;
import app.core.ColoringApp;
import daily.DailyBonusState;

import com.galratec.framework.coloring.dynamicCategories.Category;

class DailyBonusClickListener extends ClickListener {
    final MainScreen mainScreen;
    final DailyBonusState state;
    final DailyBonusButton button;

    DailyBonusClickListener(MainScreen mainScreen, DailyBonusState state, DailyBonusButton button) {
        this.mainScreen = mainScreen;
        this.state = state;
        this.button = button;
    }

    public void clicked(InputEvent event, float x, float y) {
        final Category dailyBonusCategory = new Category("DailyBonus", null);
        final MainScreen.DailyPictureProvider dailyBonusPicture = this.mainScreen.new DailyPictureProvider(dailyBonusCategory, String.valueOf(this.state.getPictureId()));
        dailyBonusPicture.markInvalid();
        // While a screen switch is under way, the tap starts no download and adds no overlay, and
        // the provider built above goes unused.
        if (!ColoringApp.isScreenSwitching()) {
            final LoadingOverlay overlay = new LoadingOverlay(false);
            this.mainScreen.stage.addActor(overlay);
            // toFront draws the overlay above actors added earlier, until a result task removes
            // it.
            overlay.toFront();
            dailyBonusPicture.fetch(new DailyBonusCallback(this, overlay, dailyBonusPicture, dailyBonusCategory));
        }

    }
}
