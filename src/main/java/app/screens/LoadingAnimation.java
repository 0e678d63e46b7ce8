/*
 * Draws a row of equal square dots, one per texture atlas region, and shifts their horizontal
 * slots every 0.2 s to animate loading. The actor is half the screen wide and centered
 * horizontally; sizeChanged derives the dot size from that width, and the align argument places it
 * at the bottom, the top or the vertical center.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

public class LoadingAnimation extends Actor {
    private float dotSize;
    private final TextureAtlas atlas;
    private final float frameDuration = 0.2f;
    private final float spacing = 0.5f;
    float frameTimer;
    int frameIndex = 0;

    public LoadingAnimation(TextureAtlas atlas, int align) {
        this.atlas = atlas;
        setWidth(Gdx.graphics.getWidth()/2);
        setX(Gdx.graphics.getWidth()/4);
        if(align == Align.bottom) {
            setY(dotSize);
        }else if(align == Align.top){
            setY(Gdx.graphics.getHeight()-dotSize);
        }else {
            setY(Gdx.graphics.getHeight()/2 - dotSize/2);
        }

    }

    @Override
    public void act(float delta) {
        frameTimer-=delta;
        if(frameTimer<=0){
            // Wraps at the region count: with 3 regions the index goes 1, 2, 0, 1 and so on, and
            // the first act advances at once because frameTimer starts at 0.
            frameIndex = ++frameIndex % atlas.getRegions().size;
            frameTimer = frameDuration;//set animation time
        }
    }

    @Override
    public void draw(Batch b, float parentAlpha) {
        b.setColor(Color.WHITE);
        for (int i = 0; i < atlas.getRegions().size; i++) {
            // Each region keeps its texture but moves to a slot offset by frameIndex, which makes
            // the row appear to cycle.
            int index = (frameIndex + i) % atlas.getRegions().size;
            TextureRegion region = atlas.getRegions().get(i);
            b.draw(region, getX()+(dotSize * 1.5f * index), getY()
                    , dotSize, dotSize);
        }
    }

    @Override
    protected void sizeChanged() {
        // Each dot takes its own width plus half a dot of gap: width 540 with 3 regions gives
        // 540/4.5 = 120.
        dotSize = getWidth()/(atlas.getRegions().size * 1.5f);
        setHeight(dotSize);
    }
}
