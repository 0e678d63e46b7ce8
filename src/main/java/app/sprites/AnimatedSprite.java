package app.sprites;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Sprite that plays a looping Animation of TextureRegions: update(delta) advances its state time
 * and shows the matching key frame. Size, position and drawing are the Sprite's own.
 */
public class AnimatedSprite extends Sprite {

    private final Animation animation;

    private float stateTime;

    public AnimatedSprite(Animation animation) {
        // Starts on the frame at time 0, so the sprite has a region before the first update. The
        // raw Animation needs the cast.
        super((TextureRegion) animation.getKeyFrame(0, true));
        this.animation = animation;
    }

    public void update(float delta) {
        // Looping mode wraps the growing state time, so frames never run out.
        stateTime += delta;
        setRegion((TextureRegion) animation.getKeyFrame(stateTime, true));
    }
}
