/*
 * Builds a scene2d color picker with a hue/saturation field, a column strip below it, a row strip
 * to its right, a lightness bar with a slider under it and a preview swatch. Each touch or drag on
 * the field or strips samples pickedColor from the field pixmap at the chosen pixel, resets
 * lightness to 0.5, stores the pick position and redraws the lightness bar. The slider changes
 * only lightness. updatePreview merges pickedColor's hue and saturation with the current lightness
 * into currentColor and reports it to the listener. draw overlays the cursor lines and triangles
 * with a ShapeRenderer, ending the batch first and restarting it afterwards.
 */
package app.colorpicker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import app.core2.Assets;
import app.painting.ColorMath;

/**
 * Color picker with a hue/saturation field, a lightness bar and a preview.
 */
public class ColorPickerTable extends Table {

	/**
	 * Receives color changes and close-icon releases. It is null until setListener is called, so
	 * the update at the end of the constructor reports to nobody.
	 */
	ColorPickerListener listener = null;

	/**
	 * Each table keeps its own width here.
	 */
	private int size = 256;

	/**
	 * onColorChanged gets currentColor after each pick or lightness change; onTouchUp fires when
	 * the close icon at the top is released.
	 */
	public interface ColorPickerListener {
		
		public void onColorChanged(Color color);
		public void onTouchUp();
		
	}

	/**
	 * Sampled from the field pixmap, so it carries the field's lightness of 0.5; the lightness the
	 * user picks is kept apart in lightness.
	 */
	private Color pickedColor = new Color(1, 1, 1, 1);
	/**
	 * Lightness used for the preview. Every field or strip pick resets it to 0.5, and the slider
	 * sets it to about 0.008 to 1.008 for a size of 256.
	 */
	private float lightness = 0.5f;

	/**
	 * Scratch vectors that draw refills each frame with stage coordinates.
	 */
	Vector2 cursorPos = new Vector2();
	Vector2 lightnessCursorPos = new Vector2();

	/**
	 * Pick position in pixmap pixels, with the row counted from the top, because the listeners
	 * flip scene2d's upward y before storing it.
	 */
	int pickX = 0;
	int pickY = 0;

	private int totalWidth;
	private int totalHeight;

	/**
	 * Width of the side columns, the strip heights and the spacer rows; one eighth of the total
	 * width.
	 */
	int margin;

	private Pixmap satValPixmap;
	private Texture satValTexture;

	final Image satValImage;

	private Pixmap lightnessMap;
	private Texture lightnessTexture;
	private Image previewImage;

	Actor sliderActor;
	/**
	 * x offset of the lightness triangle inside sliderActor, clamped to 0..size.
	 */
	float sliderPos;

	public ColorPickerTable(float w, float h) {

		totalWidth = (int) w;
		totalHeight = (int) h;

		// current implementation uses 'size' to set dims of actors
		size = totalWidth;
		if (size <= 0) {
			size = 256;
		}

		margin = totalWidth / 8;
		if (margin < 0) {
			margin = 5;
		}

		// For a width of 256 the margin is 32, so the field is 256 - 64 = 192 pixels wide.
		final int satValWidth = totalWidth - margin * 2;

		satValPixmap = new Pixmap(satValWidth, totalHeight,
				Pixmap.Format.RGB888);
		for (int i = 0; i < satValWidth; ++i) {
			for (int j = 0; j < totalHeight; ++j) {
				// Column i gets hue i/satValWidth and row j gets saturation (totalHeight -
				// j/1.5)/totalHeight at lightness 0.5. With totalHeight 300, row 0 gets 1 and row
				// 299 about 0.34, so saturation stays above one third.
				float f = j / 1.5f;

				Color color = ColorMath.hslToColor((float) i / satValWidth,
						(totalHeight - f) / totalHeight, 0.5f);

				satValPixmap.setColor(color);
				satValPixmap.drawPixel(i, j);
			}
		}

		// The initial pick is the field's center, which is sampled at the end of the constructor.
		pickX = satValWidth / 2;
		pickY = totalHeight / 2;

		satValTexture = new Texture(satValPixmap);
		TextureRegion region = new TextureRegion(satValTexture, satValWidth,
				totalHeight);
		satValImage = new Image(region);
		satValImage.setScaling(Scaling.stretch);

		satValImage.addListener(new DragListener() {
			@Override
			public void drag(final InputEvent event, float x, float y,
					final int pointer) {

				// scene2d y grows upward while pixmap rows grow downward, so y is turned into a
				// row index from the top.
				y = totalHeight - y;

				if ((int) y <= 0) {
					y = 0;
				}
				if ((int) y > totalHeight) {
					y = totalHeight;
				}

				// The clamps let x reach satValWidth and y reach totalHeight so the cursor can sit
				// on the far edge; the Math.min below keeps the pixel read inside the pixmap.
				if ((int) x <= 0) {
					x = 0;
				}
				if ((int) x > satValWidth) {
					x = satValWidth;
				}

				Color.rgba8888ToColor(pickedColor, satValPixmap.getPixel(
						Math.min((int) x, satValWidth - 1), Math.min((int) y, totalHeight - 1)));

				// Lightness must be reset before setPickPosition, since that calls updatePreview,
				// which reads lightness.
				lightness = 0.5f;
				setPickPosition((int) x, (int) y);

				// The bar is redrawn because its colors come from pickedColor's hue and
				// saturation.
				renderLightnessBar(lightness);

				super.drag(event, x, y, pointer);
			}

		});

		satValImage.addListener(new InputListener() {
			@Override
			public boolean touchDown(final InputEvent event, float x, float y,
					final int pointer, final int button) {

				// This repeats the drag handler's sampling so that a single tap also picks a
				// color.
				y = totalHeight - y;

				if ((int) y <= 0) {
					y = 0;
				}
				if ((int) y > totalHeight) {
					y = totalHeight;
				}

				if ((int) x <= 0) {
					x = 0;
				}
				if ((int) x > satValWidth) {
					x = satValWidth;
				}

				Color.rgba8888ToColor(pickedColor, satValPixmap.getPixel(
						Math.min((int) x, satValWidth - 1), Math.min((int) y, totalHeight - 1)));

				lightness = 0.5f;
				setPickPosition((int) x, (int) y);

				renderLightnessBar(lightness);

				return super.touchDown(event, x, y, pointer, button);
			}

		});

		// The bar is size pixels wide and 32 high; renderLightnessBar fills its pixels.
		lightnessMap = new Pixmap(size, 32, Pixmap.Format.RGB888);

		lightnessTexture = new Texture(lightnessMap);
		region = new TextureRegion(lightnessTexture, size, 32);

		Image lightnessBarImage = new Image(region);

		lightnessBarImage.addListener(new DragListener() {

			@Override
			public void drag(final InputEvent event, float x, final float y,
					final int pointer) {

				// shortcut for drag
				setLightnessFromSlider(x);

				super.drag(event, x, y, pointer);
			}

		});

		float[] hsl = ColorMath.rgbToHsl(Color.RED);
		hsl[2] = 1f;

		lightnessBarImage.addListener(new InputListener() {

			@Override
			public boolean touchDown(final InputEvent event, final float x,
					final float y, final int pointer, final int button) {

				// shortcut for touch
				setLightnessFromSlider(x);

				return super.touchDown(event, x, y, pointer, button);
			}

		});

		// Height of the strips, which show no picture of their own: one margin plus 10 pixels.
		float sliderHeight = margin + 10;

		Image topIcon = new Image(Assets.getCloseIcon());
		topIcon.setSize(margin * 2, margin * 2);

		// The table has three columns (margin, field width, margin); this close icon spans all
		// three.
		add(topIcon).size(margin * 2).right().colspan(3).row();
		
		topIcon.addListener(new InputListener() {

			@Override
			public boolean touchDown(final InputEvent event, final float x, final float y,
					final int pointer, final int button) {
				// Returning true makes scene2d send the matching touchUp to this listener, which
				// is where the listener is told.
				return true;
			}
			@Override
			public void touchUp(final InputEvent event, float x, float y, int pointer, int button) {
				
				if(listener != null){
					listener.onTouchUp();
				}
			}
			

		});		

		
		add().width(margin).top();
		Cell satValCell = add(satValImage);
		satValCell.size(satValWidth, totalHeight).top();
		
		// vertical strip right of the field, picks a row in the current column
		Actor verticalSlider = new Actor();
		add(verticalSlider).width(margin).top();
		verticalSlider.setWidth(margin);
		verticalSlider.setHeight(totalHeight);
		
		verticalSlider.addListener(new DragListener() {

			@Override
			public void drag(final InputEvent event, float x, float y,
					final int pointer) {

				y = totalHeight - y;

				if ((int) y <= 0) {
					y = 0;
				}

				if ((int) y > totalHeight) {
					y = totalHeight;
				}

				// Keeps the current column pickX and takes only the row from the touch.
				Color.rgba8888ToColor(pickedColor, satValPixmap.getPixel(Math.min(pickX, satValWidth - 1), Math.min((int) y, totalHeight - 1)));

				lightness = 0.5f;
				setPickPosition(pickX, (int) y);

				renderLightnessBar(lightness);
			}

		});

		verticalSlider.addListener(new InputListener() {
			@Override
			public boolean touchDown(final InputEvent event, float x, float y,
					final int pointer, final int button) {

				y = totalHeight - y;

				if ((int) y <= 0) {
					y = 0;
				}

				if ((int) y > totalHeight) {
					y = totalHeight;
				}

				// selectColumn first samples at the old row; the lines below then overwrite that
				// result with the touched row.
				selectColumn(pickX);

				Color.rgba8888ToColor(pickedColor, satValPixmap.getPixel(Math.min(pickX, satValWidth - 1), Math.min((int) y, totalHeight - 1)));

				lightness = 0.5f;
				setPickPosition(pickX, (int) y);

				renderLightnessBar(lightness);

				return false;
			}

		});
		
		row();

		add().width(margin).top();
		

		// Strip under the field; touching it changes the column and keeps pickY.
		Actor columnSlider = new Actor();
		add(columnSlider).width(satValWidth).top();
		columnSlider.setWidth(satValWidth);
		columnSlider.setHeight(sliderHeight);

		add().width(margin).height(sliderHeight).top().row();
		
		columnSlider.addListener(new DragListener() {

			@Override
			public void drag(final InputEvent event, float x, final float y,
					final int pointer) {

				// x is clamped to 0..satValWidth, and selectColumn limits the pixel read to the
				// last column.
				if ((int) x <= 0) {
					x = 0;
				}

				if ((int) x > satValWidth) {
					x = satValWidth;
				}

				selectColumn((int) x);
			}

		});

		columnSlider.addListener(new InputListener() {

			@Override
			public boolean touchDown(final InputEvent event, float x,
					final float y, final int pointer, final int button) {

				if ((int) x <= 0) {
					x = 0;
				}

				if ((int) x > satValWidth) {
					x = satValWidth;
				}

				selectColumn((int) x);

				return false;
			}

		});

		// A spacer row, then the lightness bar and its slider, each spanning all three columns at
		// the full size width.
		add().colspan(3).height(margin).row();
		add(lightnessBarImage).size(size, 32).top().spaceBottom(0)
				.center().colspan(3);
		row();
		sliderActor = new Actor();
		add(sliderActor).width(size).top().colspan(3);
		row();
		sliderActor.setWidth(size);
		sliderActor.setHeight(sliderHeight);

		sliderActor.addListener(new DragListener() {

			@Override
			public void drag(final InputEvent event, float x, float y,
					final int pointer) {

				setLightnessFromSlider(x);
			}

		});

		sliderActor.addListener(new InputListener() {
			@Override
			public boolean touchDown(final InputEvent event, final float x,
					final float y, final int pointer, final int button) {

				setLightnessFromSlider(x);

				return false;
			}

		});
		
		add().colspan(3).height(margin).row();

		// The white texture tinted through setColor shows currentColor; it stays black until the
		// first updatePreview.
		previewImage = new Image(Assets.getWhiteTexture());
		previewImage.setColor(Color.BLACK);
		previewImage.setSize(satValWidth, margin * 2);
		previewImage.setScaling(Scaling.stretch);
		add(previewImage).size(satValWidth, margin * 2).center().colspan(3)
				.spaceBottom(margin).row();

		add().colspan(3).height(margin).row();
		
		setBackground(new TextureRegionDrawable(new TextureRegion(
				Assets.getWhiteTexture())));		
		// pack sizes the table to its cells before the initial sample below.
		pack();

		Color.rgba8888ToColor(pickedColor, satValPixmap.getPixel(pickX, pickY));
		updatePreview();
		renderLightnessBar(0.5f);
	}

	/**
	 * Repaints each column i of the bar with pickedColor's hue and saturation at lightness (size -
	 * i)/size, so the left end is lightest. The column at size - (int)(lightness*size) gets a
	 * dashed black-and-white marker instead; for size 256 and lightness 0.5 that is column 128.
	 * When that column falls outside 0..size-1, as with lightness above 1 from the slider's left
	 * end, no marker is drawn.
	 */
	private void renderLightnessBar(final float lightness) {

		int markerColumn = (int) (lightness * size);
		markerColumn = size - markerColumn;

		for (int i = 0; i < size; i++) {
			final float[] hsl = ColorMath.rgbToHsl(pickedColor);
			hsl[2] = (float) (size - i) / size;

			lightnessMap.setColor(ColorMath.hslToColor(hsl[0], hsl[1], hsl[2]));

			if (i != markerColumn) {
				lightnessMap.drawLine(i, 0, i, 32);
			} else {
				// dashed marker at the current lightness
				for (int j = 0; j < 32; ++j) {

					if (j % 2 == 0) {
						lightnessMap.drawPixel(markerColumn, j, 0);
					} else {
						lightnessMap.drawPixel(markerColumn, j, 0xFFFFFFFF);
					}
				}
			}
		}

		// Copies the pixmap into the texture so the new bar shows on the next frame.
		lightnessTexture.draw(lightnessMap, 0, 0);

	}

	/**
	 * Only hue and saturation come from pickedColor; lightness comes from the field, so the field
	 * and the slider can change independently.
	 */
	private void updatePreview() {

		final float[] hsl = ColorMath.rgbToHsl(pickedColor);
		currentColor = ColorMath.hslToColor(hsl[0], hsl[1], lightness);
		previewImage.setColor(currentColor);

		if(listener != null){
			listener.onColorChanged(currentColor);
		}
	}

	/**
	 * Stores the position, re-uploads the field pixmap and refreshes the preview; callers set
	 * pickedColor and lightness first.
	 */
	private void setPickPosition(final int x, final int y) {

		this.pickX = x;
		this.pickY = y;

		satValTexture.draw(satValPixmap, 0, 0);

		updatePreview();
	}

	/**
	 * After x is clamped to 0..size, lightness becomes (size - x + 2)/size. For size 256, x 128
	 * gives 130/256 ≈ 0.51, x 0 gives about 1.008 and x 256 about 0.008. pickedColor is left as it
	 * is.
	 */
	public void setLightnessFromSlider(final float x) {

		float clampedX = x;
		if ((int) clampedX <= 0) {
			clampedX = 0;
		}

		if ((int) clampedX > size) {
			clampedX = size;
		}

		sliderPos = clampedX;

		lightness = ((size - sliderPos) + 2) / size;

		updatePreview();

		renderLightnessBar(lightness);

	}

	/**
	 * Samples the given column at the current row. x is clamped to the last pixmap column only for
	 * the read, while pickX keeps x.
	 */
	public void selectColumn(final int x) {

		Color.rgba8888ToColor(pickedColor, satValPixmap.getPixel(Math.min(x, satValPixmap.getWidth() - 1), Math.min(pickY, totalHeight - 1)));

		lightness = 0.5f;

		setPickPosition(x, pickY);

		renderLightnessBar(lightness);

	}

	/**
	 * The color last shown in the preview, set by updatePreview.
	 */
	private Color currentColor;

	@Override
	public void draw(final Batch batch, final float parentAlpha) {

		super.draw(batch, parentAlpha);

		// draw colour selector
		{

			// ShapeRenderer draws outside the batch, so the batch is ended here and restarted at
			// the end, leaving the caller's batch active again.
			batch.end();

			// A ShapeRenderer is created and disposed on every frame.
			final ShapeRenderer s = new ShapeRenderer();
			s.begin(ShapeRenderer.ShapeType.Filled);

			// Converts the field image's table position to stage coordinates. pickX and pickY are
			// added as plain offsets because the field cell is sized to the pixmap.
			localToStageCoordinates(cursorPos.set(satValImage.getX(),
					satValImage.getY()));

			final Vector2 pos = cursorPos;

			final float sz = margin * 0.6f;

			float px = pos.x;
			float py = pos.y;

			px += pickX;

			final float width = satValImage.getWidth();
			final float height = satValImage.getHeight();

			// draw vertical line
			s.rectLine(px, py, px, py + height, 1);

			// The triangle sits below the field with its apex on the bottom edge and marks the
			// column; sz is 0.6 margin, for example 19.2 for a margin of 32.
			py -= sz;

			s.triangle(px, py + sz, px - sz, py, px + sz, py, Color.GRAY,
					Color.GRAY, Color.GRAY);

			// draw horizontal line

			px = pos.x;
			py = pos.y;

			px += width;
			py += height;

			// pickY counts from the top, so it is subtracted from the top edge.
			py -= pickY;

			s.rectLine(pos.x, py, px, py, 1);

			// The triangle sits right of the field with its apex on the right edge.
			s.triangle(px, py, px + sz, py + sz, px + sz, py - sz, Color.GRAY,
					Color.GRAY, Color.GRAY);

			// draw lightness triangle
			{
				localToStageCoordinates(lightnessCursorPos.set(sliderActor.getX(),
						sliderActor.getY()));

				// The triangle's base lies one sz below the slider's top edge, and its apex sits
				// on that edge half an sz right of sliderPos.
				px = lightnessCursorPos.x + this.sliderPos;
				py = lightnessCursorPos.y;

				py = py + sliderActor.getHeight();

				s.triangle(px + sz / 2, py, px - sz / 2, py - sz, px + sz * 1.5f, py
						- sz, Color.GRAY, Color.GRAY, Color.GRAY);

			}

			s.end();
			s.dispose();
			batch.begin();

		}
	}

	/**
	 * Replaces any earlier listener; null stops the callbacks.
	 */
	public void setListener(ColorPickerListener listener) {
		this.listener = listener;
	}

}
