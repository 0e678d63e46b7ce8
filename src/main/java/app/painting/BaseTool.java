package app.painting;

import app.colorpicker.ColorPalette;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Disposable;

/**
 * Base for painting tools: a stroke runs start, drag, end, and a cancelled touch goes to
 * onTouchCancel instead of onStrokeEnd.
 */
public abstract class BaseTool  implements Disposable {
	/**
	 * Every tool starts out drawing in the palette's red until setColor is called.
	 */
	protected Color color = ColorPalette.redColor;

	/*
	 *   This sets the linewidth of the current tool. Can be ignored if the
	 *   linewidth of the tool is prefixed.
	 */
	public void setBrushSize(int size) {
	};


	/* Step 1:    "onStrokeStart"
	 * 
	 * Start drawing a paint stroke. This can be as simple as applying a color
	 * to a pixel, or starting to draw a path. 
	 */
	public boolean onTouchDown (InputEvent event, float x, float y, int pointer,
			int button) { return false; }
	/**
	 * Returning true claims the touch so drag and end events follow; the default false leaves the
	 * stroke to others.
	 */
	public boolean onStrokeStart (InputEvent event, float x, float y, int pointer,
			int button){ return false; } 

	/* Step 2:      "onStrokeDrag"
	 * 
	 * Allows the tool to establish a continuous stroke. Drawing a path can
	 * be continued, or other continuing actions such as an animated
	 * effect performed.
	 */
	public void onStrokeDrag(InputEvent event, float x, float y, float deltaX, float deltaY) { }

	
	/* Step 3:      "onStrokeEnd"
	 * 
	 * Finish the stroke, make sure there is no continuation.
	 */
	public void onStrokeEnd (InputEvent event, float x, float y, int pointer, int button) {	}


    /**
     * A cancelled touch gets no onStrokeEnd, so tools must drop any partial stroke here.
     */
    public void onTouchCancel(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2,
                               Vector2 pointer1, Vector2 pointer2) {};

	/*
	 *  Going to another tool, so reset tool specific things. Painting and
	 *  wait for completion of animations. This is *not* called from "dispose"! 
	 */
	public void onReset() { }

	/**
	 * Returns false by default, so no tool is locked unless it overrides this.
	 */
	public boolean isLocked() { return false; }

	public void setColor(Color color) { this.color = color; }

	/*
	 * Opposed to onRender(), which should only handle the drawing,
	 * this should be used for the logic that needs to go "every frame"
	 * as well. Animations etc.
	 */
	public void onUpdate() { }

	/**
	 * Each tool owns its own GPU resources and must release them here, since onReset is not a
	 * substitute.
	 */
	@Override
	public abstract void dispose();
	public abstract void onShow();
	public abstract void onHide();
	public abstract void onRender();

}
