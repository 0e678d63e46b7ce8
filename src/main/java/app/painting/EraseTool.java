/*
 * Eraser built on the flood brush. It paints white, and touching actors in the group fades and
 * removes them. When actors are hit at touch-down, painting waits until the finger moves more than
 * 5 units, so a tap only removes actors. Hiding restores the color the tool held when it was
 * built.
 */
package app.painting;

import app.actions.FadeAction;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;

public class EraseTool extends FloodTool {
	Color savedColor;
	private final Group group;
	private Runnable pendingAction;
	private float startX;
	private float startY;

	public EraseTool(OrthographicCamera camera, Group group) {
		super(camera);
		this.group = group;
		savedColor = color;
		super.setColor(Color.WHITE);
	}

	private boolean removeActorsAt(float x, float y) {

		// Hits the same point until nothing is found. Each hit actor is made untouchable so the
		// next hit reaches the one beneath it, and it removes itself after a two-second fade.
		boolean hit = false;
		Actor actor;
		do {
			actor = group.hit(x, y, true);
			if (actor != null) {
				actor.addAction(Actions.parallel(Actions.forever(new FadeAction()),
						Actions.sequence(Actions.fadeOut(2f), new RemoveActorAction(),
								new RemoveAction())));
				actor.setTouchable(Touchable.disabled);
				hit = true;
			}
		} while (actor != null);
		return hit;
	}

	@Override
	public boolean onStrokeStart(final InputEvent event, final float x, final float y, final int pointer, final int button) {

		if(!removeActorsAt(x, y)) {
			pendingAction = null;
			return super.onStrokeStart(event, x, y, pointer, button);
		}

		pendingAction = new Runnable() {
			@Override
			public void run() { 
				EraseTool.super.onStrokeStart(event, x, y, pointer, button);
			}
		};

		startX = x;
		startY = y;		

		return true;
	}

	@Override
	public void onStrokeEnd(InputEvent event, float x, float y, int pointer, int button) {
		super.onStrokeEnd(event, x, y, pointer, button);
	}

	@Override
	public void onShow() {
		super.setColor(Color.WHITE);
	}

	@Override
	public void onHide() {
		super.setColor(savedColor);	
	}

	/**
	 * Ignored so the eraser stays white whatever color is picked.
	 */
	@Override
	public void setColor(Color color) { }

	@Override
	public void onStrokeDrag(InputEvent event, float x, float y, float deltaX, float deltaY) {
		if(pendingAction!=null) {
			if(Vector2.dst(x, y, startX, startY)>5) {
				pendingAction.run();
				pendingAction = null;
			}
		}
		if(pendingAction==null) {
			super.onStrokeDrag(event, x, y, deltaX, deltaY);
		}
		// Actors under the finger are removed along the whole drag, whether or not painting has
		// started.
		removeActorsAt(x, y);
	}
}
