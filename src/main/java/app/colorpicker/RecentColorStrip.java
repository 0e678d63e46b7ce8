/*
 * A horizontal strip of seven recent-colour swatches and a toggle that shows or hides a
 * ColorPalette. Swatch colours are loaded from, and saved to, libGDX preferences as colour strings
 * under the keys "1" to "7". recentColors mirrors the swatches, oldest first. A pick from a swatch
 * or from the palette goes through selectColor, which notifies the listener, moves the colour to
 * the newest end, repaints the swatches and saves. setColorListener must run before any selection,
 * because selectColor calls the listener without a null check.
 */
package app.colorpicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;

import app.core2.Assets;

public class RecentColorStrip extends WidgetGroup {

	public interface ColorListener {

		void onColorChanged(Color c);
	}


	private Image toggleImage;

	/**
	 * Replaced by swatch 0's loaded colour in loadPreferences.
	 */
	Color selectedColor = ColorPalette.redColor;


	private ColorListener colorListener;

	/**
	 * Preference file name as stored on the device; changing it loses the colours saved under the
	 * old name.
	 */
	final String preferencesName = "defaultCoors";

	private Image[] swatches = new Image[7];

	private Preferences preferences;

	/**
	 * Only the first seven entries are used: entry i is the fallback colour for swatch i.
	 */
	Color[] defaultColors = {
			Color.RED,
			Color.GREEN,
			Color.BLACK,
			Color.BROWN,
			Color.ORANGE,
			Color.YELLOW,
			Color.PURPLE,
			Color.VIOLET,
			Color.CORAL,
			Color.MAGENTA,
			Color.SCARLET,};

	Array<Color> recentColors = new Array<Color>();

	private Image backdrop;


	private ColorPalette colorPicker;


	public RecentColorStrip(ColorPalette colorPalette) {
		super();

		this.createBackdrop();
		this.createImages();
		this.addListeners();

		colorPicker = colorPalette;


		// The palette starts hidden until the toggle is tapped.
		colorPalette.setVisible(false);

		colorPicker.setColorListener(new ColorPalette.ColorListener() {
			@Override
			public void onColorPicked(Color color) {
				RecentColorStrip.this.selectColor(color);
			}
		});

		backdrop.toBack();
	}

	private void addListeners() {
		ClickListener swatchColorSelect = new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getType() == InputEvent.Type.touchUp) {
					// The target is the swatch Image itself, so its tint is the colour passed on;
					// selectColor copies it before storing it.
					selectColor(event.getTarget().getColor());
				}

			}
		};

		for (int i = 0; i < this.swatches.length; i++) {
			this.swatches[i].addListener(swatchColorSelect);
		}

		this.toggleImage.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getType() == InputEvent.Type.touchUp) {
					colorPicker.toFront();
					colorPicker.setVisible(!colorPicker.isVisible());
				}
			}

		});
	}

	private void createImages() {
		Texture currentColorImage = Assets.getLastColorWithBorderIcon();
		// Swatches 1 to 6 share the bordered icon, and swatch 0 gets a different icon.
		for (int i = 1; i < this.swatches.length; i++) {
			this.swatches[i] = new Image(currentColorImage);
		}

		this.swatches[0] = new Image(Assets.getLastColorIcon());


		this.toggleImage = new Image(Assets.getOpenedIcon());


		this.loadPreferences();


		// Recents start from the loaded colours, oldest first, so swatch 0 holds the newest.
		this.recentColors.clear();
		// For example, swatches 0..6 holding A..G give recentColors [G, F, E, D, C, B, A], so the
		// newest colour, A, is at the end.
		for (int i = this.swatches.length - 1; i >= 0; i--) this.recentColors.add(this.swatches[i].getColor().cpy());
		for (int i = this.swatches.length - 1; i >= 0; i--) {
			// The swatches are added in reverse, so layout visits swatch 6 first and swatch 0
			// last. Swatch 0 therefore lands just left of the toggle, which is added last and
			// placed rightmost.
			this.addActor(this.swatches[i]);
		}

		this.addActor(this.toggleImage);
	}



	private void savePreferences() {
		this.preferences = Gdx.app.getPreferences(this.preferencesName);
		for (int i = 0; i < this.swatches.length; i++) {
			// Keys are 1-based: swatch i is stored under i+1. Color.toString gives an RRGGBBAA hex
			// string, which Color.valueOf reads back.
			this.preferences.putString(Integer.toString(i + 1), this.swatches[i].getColor().toString());
		}
		this.preferences.flush();
	}

	private void createBackdrop() {
		Sprite backPlate = new Sprite(Assets.getPaletteBackground());
		backPlate.flip(false, true);
		this.backdrop = new Image(backPlate) {

			@Override
			public Actor hit(float x, float y, boolean touchable) {
				return null;
			}

		};
		this.addActor(this.backdrop);
	}

	private void loadPreferences() {
		this.preferences = Gdx.app.getPreferences(this.preferencesName);
		for (int i = 0; i < this.swatches.length; i++) {
			// A missing key falls back to the string form of defaultColors[i].
			Color c = Color.valueOf(this.preferences.getString(Integer.toString(i + 1), this.defaultColors[i].toString()));
			swatches[i].setColor(c);
		}


		this.selectedColor = this.swatches[0].getColor().cpy();

	}

	public void selectColor(Color c) {
		this.selectedColor = c.cpy();
		this.colorListener.onColorChanged(this.selectedColor);
		// Matching is by Color.equals, so a colour already in the list moves to the end and is not
		// duplicated; otherwise the oldest colour at index 0 is dropped, keeping seven entries.
		// For example, [G..A] plus a new X becomes [F..A, X].
		if (this.recentColors.contains(c, false)) {
			this.recentColors.removeValue(c, false);
		} else {
			this.recentColors.removeIndex(0);
		}
		this.recentColors.add(this.selectedColor);
		for (int i = 0; i < this.swatches.length; i++) {
			// Swatch i shows recentColors[6 - i], so swatch 0 always shows the newest colour.
			this.swatches[i].setColor(this.recentColors.get(this.swatches.length - 1 - i));
		}
		this.savePreferences();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Resets the batch tint so later draws are not tinted by the last swatch colour.
		batch.setColor(Color.WHITE);

	}

	public void setColorListener(ColorListener listener) {
		this.colorListener = listener;
		// The new listener immediately receives the current colour.
		this.colorListener.onColorChanged(this.selectedColor);
	}

	public void resetColorPicker() {
		this.colorPicker.rebuildSwatches();

	}

	@Override
	public void layout() {
		super.layout();
		float padding = this.getWidth() * 0.01f;
		// Fits the icon's aspect ratio into a box one seventh of the width minus the padding wide
		// and 70% of the height tall.
		Vector2 scale = Scaling.fit.apply(this.swatches[0].getWidth(), this.swatches[0].getHeight(), this.getWidth() / this.swatches.length - padding, this.getHeight() * 0.7f);
		padding += scale.x;
		// Eight slots: seven swatches plus the toggle. For example, width 800 gives slots of 100;
		// with 8 padding and a 60-wide swatch, the offset is (100 - 68) / 2 = 16 inside each slot.
		float slotWidth = this.getWidth() / (this.swatches.length + 1);
		int i = 0;
		for (Actor swatch : this.getChildren()) {
			if (!swatch.equals(this.backdrop)) {

				swatch.setPosition(i * slotWidth + (slotWidth - padding) / 2, this.getHeight() * 0.2f);
				swatch.setSize(scale.x, scale.y);
				i++;
			}
		}

		// The backdrop is made 18% taller than the strip. This replaces the height set in
		// setBounds, because layout runs afterwards.
		this.backdrop.setSize(this.getWidth(), this.getHeight() * 1.18f);
	}

	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width - 1, height);
		this.backdrop.setBounds(0, 0, this.getWidth(), this.getHeight());
	}
}
