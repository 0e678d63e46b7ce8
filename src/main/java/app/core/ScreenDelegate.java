/*
 * Forwards lifecycle calls to one current Screen. setScreen hides the old screen, then shows and
 * resizes the new one. While a swap is in progress, the transitioning flag stops resize, render
 * and dispose from reaching the screen.
 */
package app.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

public abstract class ScreenDelegate implements ApplicationListener {
    protected Screen screen;
    // Set while a screen is being replaced so that callbacks skip the screen
    boolean transitioning = false;

    public void resize(int width, int height) {
        if (screen != null && !transitioning)
            screen.resize(width, height);
    }

    public void render() {
        if (screen != null && !transitioning)
            screen.render(Gdx.graphics.getDeltaTime());
    }

    public Screen getScreen() {
        return screen;
    }

    public void dispose() {
        // Setting the flag stops later render and resize calls from reaching the hidden screen.
        // The screen is hidden here, not disposed.
        if (screen != null && !transitioning) {
            transitioning = true;
            screen.hide();
        }
    }

    public void setScreen(Screen screen) {
        transitioning = true;
        if (this.screen != null)
            this.screen.hide();
        this.screen = screen;
        if (this.screen != null) {
            this.screen.show();
            transitioning = false;
            this.screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        // Also clears the flag in the null-screen case, where the branch above is skipped.
        transitioning = false;
    }

    public void pause() {
        if (screen != null)
            screen.pause();
    }

    public void resume() {
        if (screen != null)
            screen.resume();
    }
}
