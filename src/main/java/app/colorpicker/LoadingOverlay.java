/*
 * Covers the screen with a blurred background and either a centred logo or a looping spinner, each
 * a fifth of the screen width wide. While the spinner is shown, act advances it and every draw
 * requests another frame, which keeps it moving when rendering is not continuous.
 */
package app.colorpicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import app.core2.Assets;
import app.sprites.AnimatedSprite;

public class LoadingOverlay extends Actor {

    private AnimatedSprite spinner;

    private Sprite background, logoSprite;

    private boolean showLogo;

    public LoadingOverlay(boolean showLogo) {

        this.showLogo = showLogo;

        // layout must come before setSize, which resizes the background sprite that layout
        // creates.
        layout();

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        setPosition(0, 0);

        setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The spinner only exists when showLogo is false.
        if(!showLogo) {
            spinner.update(delta);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        // The background draws first so the logo or spinner sits on top.
        background.draw(batch);

        if(showLogo)
            logoSprite.draw(batch);

        else {
            spinner.draw(batch);
            Gdx.graphics.requestRendering();
        }
    }

    public void layout() {

        // Integer division happens before widening: a 1082 wide screen gives 216.
        float size = Gdx.graphics.getWidth() / 5;

        if (!showLogo) {

            Animation animation = new Animation(0.1F, Assets.getGlassRegions(), Animation.PlayMode.LOOP);

            spinner = new AnimatedSprite(animation);

            spinner.setSize(size, size);
            spinner.setCenter(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);


        } else {

            Texture texture = Assets.getWorkingTexture();

            // Keeps the logo's aspect ratio: a 400 by 100 texture at size 216 is 54 high.
            float logoHeight = texture.getHeight() * size / texture.getWidth();

            logoSprite = new Sprite(texture);

            logoSprite.setSize(size, logoHeight);

            logoSprite.setPosition(Gdx.graphics.getWidth() / 2 - size / 2,
                    Gdx.graphics.getHeight() / 2 - logoHeight / 2);
        }

        background = new Sprite(Assets.getBlurTexture());
        background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        background.setPosition(0, 0);
    }

    @Override
    public void setSize(float width, float height) {

        super.setSize(width, height);

        background.setSize(width, height);

        if(spinner != null) {
            // The spinner follows the new width but stays centred on the screen, not on this
            // actor.
            spinner.setSize(width / 5, width / 5);
            spinner.setCenter(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
        }
    }
}
