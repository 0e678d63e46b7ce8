/*
 * Draws the current frame of a libGDX Animation as a scene2d drawable. Each draw advances its own
 * clock by the frame delta and requests another render, so the animation keeps moving when
 * continuous rendering is off. Minimum size comes from the first key frame, and an optional scale
 * enlarges the frame around the given area.
 */
package app.painting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

public class AnimatedDrawable  extends BaseDrawable {
	private Animation animation;
	private boolean looping;
	private float stateTime;
	/**
	 * NaN means no scale has been set, and draw then fills the given area unchanged.
	 */
	private float scale = Float.NaN;

	@Override
	public void draw (Batch batch, float x, float y, float width, float height) {
		stateTime += Gdx.graphics.getDeltaTime();
		if(!Float.isNaN(scale)) {
		  // scaled frame is drawn square from the width, centered on the original area
		  float extraWidth = (width * scale - width);
		  float extraHeight = (height * scale - height);
		  batch.draw((TextureRegion)animation.getKeyFrame(stateTime, looping),x - extraWidth/2,y - extraHeight/2,width * scale,width * scale);
		} else {
		  batch.draw((TextureRegion)animation.getKeyFrame(stateTime, looping), x, y, width, height);
		}
		Gdx.graphics.requestRendering();
	}

	public AnimatedDrawable(Animation animation, boolean looping) {
		this.setAnimation(animation, looping);
	}

	public void setAnimation(Animation animation, boolean looping) {
		this.animation = animation;
		this.looping = looping;
		setMinWidth(Math.abs(((TextureAtlas.AtlasRegion)animation.getKeyFrame(0)).getRegionWidth()));
		setMinHeight(Math.abs(((TextureAtlas.AtlasRegion)animation.getKeyFrame(0)).getRegionHeight()));
	}

	public void setScale(float scale) {
		this.scale = scale;
	}
}
