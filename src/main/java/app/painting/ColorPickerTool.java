/*
 * Tool that samples the captured canvas color at the touch point and passes it to the screen's
 * color listener; all other tool hooks do nothing.
 */
package app.painting;

import app.colorpicker.GameScreen;
import app.core2.ScreenCapture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class ColorPickerTool extends BaseTool {

	ScreenCapture canvas;
	GameScreen screen;

	public ColorPickerTool(ScreenCapture canvas, GameScreen screen) {
		this.canvas = canvas;
		this.screen = screen;
	}

	@Override
	public boolean onTouchDown (InputEvent event, float x, float y, int pointer, int button) {
		Color c = new ColorPickerOverlay(canvas,screen).pickColor(x, y);
		if (c != null) {
			screen.colorListener.selectColor(c);
		}
		// Reports the touch as handled even when no color was picked.
		return true;
	}
	@Override
	public void dispose() {
	}
	@Override
	public void onShow() {
		
	}
	@Override
	public void onHide() {
		
	}
	@Override
	public void onRender() {
		
	}
	@Override
	public void onStrokeEnd(InputEvent event, float x, float y, int pointer, int button) {
	}


}
