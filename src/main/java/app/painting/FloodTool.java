/*
 * Brush painting tool for the first pointer only. Touch points are mapped to picture space using
 * the camera and the screen's shared zoom and pan, then fed as segments to a Brush that onRender
 * draws in the tool color over a gradient texture. A stroke starts pending and adds its first
 * point on the first drag or at touch-up. Moves under five units are skipped, and longer ones add
 * three interpolated points. A touch cancel blocks dragging until the next start.
 */
package app.painting;

import app.brush.Brush;
import app.colorpicker.GameScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

public class FloodTool extends BaseTool {
    private final int primaryButton = 0;
    private final int minDistance = 5;

    private Vector2 lastPoint = new Vector2();

    boolean pending;
    boolean cancelled;

    private final Brush brush = new Brush();
    Vector3 touchVec = new Vector3();
    private final OrthographicCamera camera;
    private final Texture gradient;

    public FloodTool(OrthographicCamera camera) {
        pending = false;
        cancelled = false;
        this.camera = camera;
        gradient = new Texture(Gdx.files.internal("gfx/gradient.png"), true);
        gradient.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        gradient.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Frames are drawn only on request, which is why the stroke handlers call
        // requestRendering.
        Gdx.graphics.setContinuousRendering(false);
    }

    @Override
    public void setBrushSize(int size) {
        super.setBrushSize(size);
        brush.setSize(size);
    }

  @Override
  public boolean onStrokeStart(InputEvent event, float x, float y, int pointer, int button) {
    if (pointer != 0) {
      return false;
    }
    brush.reset();
    touchVec.set(x, y, 0);
    // Zoom scaling before unproject and the pan offset after it, with y negated, give the
    // picture-space point; onStrokeDrag repeats the same mapping.
    touchVec.scl(GameScreen.viewTransform.getZoom());
    camera.unproject(touchVec);
    lastPoint = new Vector2(touchVec.x, touchVec.y);
    lastPoint.add(GameScreen.viewTransform.getX(), -GameScreen.viewTransform.getY());
        pending = true;
    cancelled = false;
    return true;
  }

    @Override
  public void onStrokeEnd(InputEvent event, float x, float y, int pointer, int button) {
      if (pointer != 0) {
          return;
      }
      if(pending) {
            // A tap with no drag still leaves a mark, because the pending start point is added as
            // a segment from itself to itself.
            addPoint(lastPoint);
            pending = false;
        }
        Gdx.graphics.requestRendering();

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                brush.reset();
                Gdx.graphics.requestRendering();
            }
        });

    }

    /**
     * The segment runs from the given point to lastPoint; callers advance lastPoint afterwards.
     */
    void addPoint(Vector2 newPoint) {
        brush.addSegment(newPoint, lastPoint);
    }

    /**
     * Adds points at 25, 50 and 75 percent of the way. From (0,0) to (8,0) that gives (2,0), (4,0)
     * and (6,0), each joined to the unchanged lastPoint.
     */
    void addInterpolatedPoints(Vector2 start, Vector2 end) {
        Vector2 quarter = new Vector2(start.x * 0.75f + end.x * 0.25f, start.y * 0.75f + end.y * 0.25f);
        Vector2 half = new Vector2(start.x * 0.5f + end.x * 0.5f, start.y * 0.5f + end.y * 0.5f);
        Vector2 threeQuarters = new Vector2(start.x * 0.25f + end.x * 0.75f, start.y * 0.25f + end.y * 0.75f);
        addPoint(quarter);
        addPoint(half);
        addPoint(threeQuarters);
    }

    @Override
    public void dispose() {
        brush.dispose();
        gradient.dispose();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onRender() {
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        gradient.bind();
        brush.color = color;
        brush.render(camera);
    }

    @Override
	public String toString(){
		return "FLOOD TOOL";
	}

    @Override
    public void onStrokeDrag(InputEvent event, float x, float y, float deltaX, float deltaY) {

        if(cancelled) {
            return;
        }

        if(pending) {
            addPoint(lastPoint);
            pending = false;
        }

        touchVec.set(x, y, 0);
        touchVec.scl(GameScreen.viewTransform.getZoom());
        camera.unproject(touchVec);
        Vector2 newPoint = new Vector2(touchVec.x, touchVec.y);
        newPoint.add(GameScreen.viewTransform.getX(), -GameScreen.viewTransform.getY());
        int dx = (int) (newPoint.x  - lastPoint.x);
        int dy = (int) (newPoint.y  - lastPoint.y);
        // Distance is truncated to whole units. For example, dx 3.9 and dy 3.9 become 3 and 3,
        // giving 4, so a real move of about 5.5 is skipped.
        int distance = (int) Math.sqrt(dx*dx+dy*dy);

        if (distance < minDistance) {
            return;
        }

        addInterpolatedPoints(lastPoint, newPoint);
        // lastPoint advances only once a move passes minDistance, so short moves add up until the
        // total reaches it.
        lastPoint = newPoint;

        Gdx.graphics.requestRendering();

    }

    @Override
    public void onTouchCancel(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2,
                              Vector2 pointer1, Vector2 pointer2) {
        brush.reset();
        pending = false;
        cancelled = true;
    }
}
