/*
 * Image button for a picture file that holds its texture only while it is being drawn. draw loads
 * the texture and marks the button drawn, and the next act disposes it if no draw came in between.
 * Optional palette and brush icons sit in the corner, and each act shows one of them depending on
 * whether the app services are enabled.
 */
package app.painting;

import app.core.ColoringApp;
import app.core2.Assets;
import app.bridge.Analytics;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class LazyPictureButton extends Group {

	Texture texture = null;
	FileHandle file = null;
	boolean textureLoaded = false;

	Image onImage = null;
	Image offImage = null;
	private boolean drawn;
	ImageButton button;
	public LazyPictureButton(
			ImageButton.ImageButtonStyle imageButtonStyle, FileHandle file, boolean hideIcons) {
		this.addActor(button = new ImageButton(imageButtonStyle));
		this.file = file;
		createIcons(hideIcons);
	}

	private void createIcons(boolean hideIcons) {

		if(!hideIcons) {
			this.onImage = new Image(Assets.getPaletteIcon());
			this.offImage = new Image(Assets.getBrushIcon());
			this.addActor(onImage);
			this.addActor(offImage);
			updateIcons();
		}

	}

	private void updateIcons() {

		if(onImage!=null && offImage != null) {
			if(ColoringApp.getInstance().getServices().isEnabled()) {
				onImage.setVisible(false);
				offImage.setVisible(true);
			} else {
				onImage.setVisible(true);
				offImage.setVisible(false);				
			}

		}
	}

	public void act(float delta) {
		super.act(delta);
		// the texture is released again once the button is no longer drawn
		if (!drawn && isTextureLoaded()) {
			unloadTexture();
		}
		// Cleared on every act so that the next act can tell whether a draw happened in between.
		drawn = false;
		updateIcons();

	}

	public void dispose() {
		if (texture != null) 
			texture.dispose();
	}

	public void draw(Batch batch, float parentAlpha) {
		if (!isTextureLoaded()) {
			loadTexture();
		}
		drawn = true;
		super.draw(batch, parentAlpha);
	}

	public boolean isTextureLoaded() {
		return textureLoaded;
	}
	public void loadTexture() {
		if (file != null) {
			if (!textureLoaded) {
				try {
					// The texture is built with mipmaps; on every platform except iOS a mipmapped
					// filter is also set.
					texture = new Texture(file, true);
					if (Gdx.app.getType()!=Application.ApplicationType.iOS)
						texture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.MipMapLinearNearest);
					textureLoaded = true;

					TextureRegion tr = new TextureRegion(this.texture);
					TextureRegionDrawable trd = new TextureRegionDrawable(tr);
					ImageButton.ImageButtonStyle style = button.getStyle();
					style.imageUp = trd;
					// The image is sized to 95 percent of the button width, keeping the picture's
					// aspect ratio. For example, width 200 and a 400x300 region give 190 by 142.5.
					float w = button.getWidth();
					w *= 0.95f;
					style.imageUp.setMinHeight(w * tr.getRegionHeight() / tr.getRegionWidth());
					style.imageUp.setMinWidth(w);
					style.imageDown = style.imageUp;

				} catch (Exception e) {
					// An unreadable file is deleted and the error logged, leaving textureLoaded
					// false so that the next draw tries to load again.
					if (file.exists())
						file.delete();
					Analytics.logReadError(e);
				}
			}
		}

	}

	public void removeIcons() {

		if(this.onImage!=null)
			this.onImage.remove();
		if(this.offImage!=null)
			this.offImage.remove();
	}

	/**
	 * Must only be called with a loaded texture; act checks isTextureLoaded before calling it.
	 */
	public void unloadTexture() {
		texture.dispose();
		texture = null;
		textureLoaded = false;
	}

	public void setSize(float width, float height) {
		button.setSize(width, height);
		if(onImage!= null){
			onImage.setSize(width/4, width/4);
			// Icons take a quarter of the width and are inset by a third of their own size. For
			// example, width 120 gives 30-unit icons at (10,10).
			onImage.setPosition(onImage.getWidth()/3, onImage.getWidth()/3);
		}
		if(offImage!= null){
			offImage.setSize(width/4, width/4);
			offImage.setPosition(offImage.getWidth()/3, offImage.getWidth()/3);
		}

	}

}
