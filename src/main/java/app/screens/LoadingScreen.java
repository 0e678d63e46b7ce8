/*
 * Shows a splash frame with a background, credit text, a logo and an animated loader while Assets
 * loads, and leaves for the next screen once loading is done. show creates every drawable
 * resource, render draws them and polls Assets.updateLoading, and hide disposes them, so render
 * must only run between show and hide. When loading finishes, render refreshes the category
 * manager, initializes the tracker and notifies the platform services, in that order. It then lets
 * DeepLinkHandler take over or queues a switch to MainScreen.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;

import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.DeepLinkHandler;
import daily.ColorizeTracker;
import com.talrarel.coloringforadults.screens.MainScreen;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;

public class LoadingScreen extends ScreenAdapter {

    private SpriteBatch batch;
    private Texture background;
    private Texture logo;
    private BitmapFont font;
    private BitmapFont smallFont;
    private LoadingAnimation loader;
    private TextureAtlas atlas;
    private Sprite logoSprite;

    float spacing;
    float barWidth;
    /**
     * Guards the completion block so the managers are refreshed and the screen is switched at most
     * once, even though render keeps running until the screen changes.
     */
    boolean switched = false;
    /**
     * Stays false through the first render, so loading can't complete before one splash frame has
     * been shown.
     */
    boolean started = false;
    /**
     * Loading starts as soon as the screen is built; show calls Assets.load again only if Assets
     * does not report the assets as loaded.
     */
    public  LoadingScreen() {
        Assets.load();
    }
    @Override
    public void hide() {
        // Releases the six resources built in show; a later show builds them again.
        batch.dispose();
        background.dispose();
        font.dispose();
        smallFont.dispose();
        atlas.dispose();
        logo.dispose();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        Assets.getLoadPercent();

        batch.begin();
        batch.draw(background, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        font.draw(batch, "by Northwind Studio", 30, 30);
        logoSprite.draw(batch);
        loader.draw(batch, 1);
        // The loader is drawn before it is advanced, so each frame shows the state left by the
        // previous frame's act.
        loader.act(delta);
        batch.end();
        // Switch screens once, on a frame after the first, when loading has finished
        if (started && Assets.updateLoading() && !switched) {
            CategoryManager.getInstance().refresh();
            ColorizeTracker.getInstance().init();
            switched  = true;
            ColoringApp.getServices().onAssetsLoaded();
            // The main screen is queued only when handleLink returns false. postRunnable defers
            // the switch until after this frame, so the current render call completes on this
            // screen.
            if (!DeepLinkHandler.handleLink()) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ColoringApp.switchScreen(new MainScreen());
                    }
                });
            }
        }
        // Set after the check, so the check above sees false on the first frame.
        started = true;
    }

    @Override
    public void show() {
        atlas = new TextureAtlas("gfx/loading/loading.atlas");
        loader = new LoadingAnimation(atlas, Align.center);

        batch = new SpriteBatch();
        background = new Texture(Gdx.files.internal("gfx/tapeta_16X9_1-01.jpg"));
        logo = new Texture(Gdx.files.internal("gfx/napis.png"));
        font = new BitmapFont();
        font.setColor(Color.BLACK);
        font.getData().setScale(1.5f);
        smallFont = new BitmapFont();
        smallFont.setColor(Color.LIGHT_GRAY);
        spacing = 10;
        // getWidth returns an int, so the division truncates before the float conversion: 1080
        // gives 360 and 1081 also gives 360.
        barWidth = Gdx.graphics.getWidth() / 3;

        float requiredWidth = Gdx.graphics.getWidth()*0.9f;
        // Keeps the logo's aspect ratio. An 800x200 logo on a 1080-wide screen gets width 972 and
        // height 243.
        float requiredHeight = logo.getHeight() * requiredWidth / logo.getWidth();
        logoSprite = new Sprite(logo);
        logoSprite.setSize(requiredWidth, requiredHeight);
        // Centered horizontally, with the bottom edge twice the logo height below the top. With a
        // 1920 high screen and a 243 high logo, y is 1434, leaving a 243 gap above the logo.
        logoSprite.setPosition((Gdx.graphics.getWidth()-requiredWidth)/2, Gdx.graphics.getHeight()-requiredHeight*2);

        if (!Assets.isLoaded()) {
            Assets.load();
        }

    };

    @Override
    public String toString() {
        return "";
    }
}
