/*
 * A fixed-size dialog button made of an ImageButton background with a black FitTextLabel on top,
 * both children of this Group. The five-argument constructor stores the rounded flag and the
 * optional label scale before calling build, because build reads both to create the style and the
 * label. Rounded options stretch nine-patch frame textures with separate pressed and released
 * looks; square ones use the white texture for both states.
 */
package app.colorpicker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.core.ColoringApp;
import app.core2.Assets;
import app.painting.FloatHolder;

public class DialogOption extends Group {

	protected FitTextLabel label;
	/**
	 * disable only tints the button and sets this flag; no listeners are removed, so any click
	 * handling has to check isDisabled itself.
	 */
	boolean disabled = false;
	private ImageButton button;
	protected FloatHolder labelScale;
	boolean rounded;

	public DialogOption(String text, float width, float height, boolean rounded) {
		// A null label scale makes build use the FitTextLabel constructor that takes no scale
		// holder.
		this(text, width, height, rounded, null);
	}

	private void build(String text, float width, float height) {

		this.button = new ImageButton(this.createButtonStyle());
		this.button.setSize(width, height);
		if (this.labelScale == null) {
			this.label = new FitTextLabel(text, Color.BLACK, ColoringApp.getInstance().fonts.getButtonFont());
		} else {
			this.label = new FitTextLabel(text, Color.BLACK, ColoringApp.getInstance().fonts.getButtonFont(), this.labelScale);
		}
		// The label is inset by 10% of the width on each side and 30% of the height top and
		// bottom. For example, a 200x60 option gets a 160x24 label at (20, 18).
		this.label.setSize(width - 2 * (width * 0.1f), height - 2 * (height * 0.3f));
		this.label.setPosition(width * 0.1f, height * 0.3f);
		FitTextLabel.equalizeSizes(this.label);

		this.setSize(width, height);
		// The button is added before the label so the label draws on top of it.
		this.addActor(this.button);
		this.addActor(this.label);

	}

	protected ImageButton.ImageButtonStyle createButtonStyle() {
		ImageButton.ImageButtonStyle ibs = new ImageButton.ImageButtonStyle();
		if (this.rounded) {
			// The 11-pixel borders keep their size while the centre of the frame stretches to the
			// button size.
			ibs.down = new NinePatchDrawable(new NinePatch(new TextureRegion(Assets.getFramePressedTexture()), 11, 11, 11, 11));
			ibs.up = new NinePatchDrawable(new NinePatch(new TextureRegion(Assets.getFrameTexture()), 11, 11, 11, 11));
		} else {
			ibs.down = new TextureRegionDrawable(new TextureRegion(Assets.getWhiteTexture()));
			ibs.up = new TextureRegionDrawable(new TextureRegion(Assets.getWhiteTexture()));
		}
		return ibs;
	}

	public boolean isDisabled() {
		return this.disabled;
	}

	public FitTextLabel getLabel() {
		return this.label;
	}

	public void disable() {
		// Tints the button. Nothing in this class clears disabled again.
		this.button.setColor(Color.DARK_GRAY);
		this.disabled = true;
	}

	public DialogOption(String text, float width, float height, boolean rounded, FloatHolder labelScale) {
		super();
		this.labelScale=labelScale;
		this.rounded = rounded;
		this.build(text, width, height);
	}
}
