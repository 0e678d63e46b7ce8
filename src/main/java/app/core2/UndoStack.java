package app.core2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.nio.ByteBuffer;

import app.painting.FlippedCamera;

/**
 * The history of the coloring canvas. It owns the canvas frame buffer that the tools draw into
 * and a second buffer of the same size for the composite (strokes under the line art), and keeps
 * the undo steps as pixmaps of the canvas.
 *
 * As the FrameBufferHolder of ScreenCapture it gives the canvas while the tools record strokes,
 * and the composite after capture(), so a colour pick reads the colours as they are shown.
 */
public class UndoStack implements FrameBufferHolder, Disposable {

    /**
     * Steps kept at most; the oldest goes first. Each one is a full copy of the canvas.
     */
    private static final int MAX_STEPS = 10;

    /**
     * Steps are drawn back through this camera, so it must map the canvas size.
     */
    private final FlippedCamera camera;
    private final SpriteBatch batch = new SpriteBatch();
    /**
     * The oldest step is at index 0 and the newest at the end. Each pixmap in the list belongs to
     * this class and is disposed when it leaves the list.
     */
    private final Array<Pixmap> steps = new Array<Pixmap>();
    private FrameBuffer canvas;
    private FrameBuffer composite;
    /**
     * This starts false, so getFrameBuffer gives the canvas until capture() is called.
     */
    private boolean capturing = false;

    /**
     * The camera is the canvas camera; steps are drawn back through it.
     */
    public UndoStack(FlippedCamera camera) {
        this.camera = camera;
    }

    /**
     * Makes a new canvas of the given size, and a composite buffer of the same size, in place of
     * the old ones. The steps of the old canvas are dropped, as they no longer fit.
     */
    public FrameBuffer createBuffer(int width, int height) {
        disposeSteps();
        disposeBuffers();
        // RGBA8888 keeps the alpha channel, which restore copies back. Neither buffer has a depth
        // buffer.
        canvas = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        composite = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        return canvas;
    }

    /**
     * The composite buffer that goes with the current canvas.
     */
    public FrameBuffer getCompositeBuffer() {
        return composite;
    }

    @Override
    public GLFrameBuffer<Texture> getFrameBuffer() {
        return capturing ? composite : canvas;
    }

    /**
     * The tools draw strokes and fills: the canvas is read again.
     */
    public void record() {
        capturing = false;
    }

    /**
     * The active tool picks colours: the composite is read, as it is shown.
     */
    public void capture() {
        capturing = true;
    }

    /**
     * A tool is about to draw its pending change: the canvas as it is now becomes an undo step,
     * unless it is the same as the last step.
     */
    public void flushPending() {
        if (canvas == null) {
            return;
        }
        // The canvas is read before the tool draws, so this step is the state that undo returns
        // to.
        Pixmap step = read(canvas);
        // Only the newest step is compared. This stops repeated flushes with no drawing between
        // them from filling the history with copies.
        if (steps.size > 0 && samePixels(steps.peek(), step)) {
            step.dispose();
            return;
        }
        steps.add(step);
        if (steps.size > MAX_STEPS) {
            // Once the list holds 11 steps, the oldest is removed and disposed, so count() never
            // goes above 10.
            steps.removeIndex(0).dispose();
        }
    }

    /**
     * The number of steps that can be undone.
     */
    public int count() {
        return steps.size;
    }

    /**
     * Undoes one step: the canvas goes back to the last step that differs from it.
     */
    public void undo() {
        if (canvas == null || steps.size == 0) {
            return;
        }
        // The newest step equals the canvas when nothing changed after it was flushed. Such steps
        // are popped and disposed until one differs.
        Pixmap current = read(canvas);
        Pixmap step = null;
        while (steps.size > 0 && step == null) {
            step = steps.pop();
            if (samePixels(step, current)) {
                step.dispose();
                step = null;
            }
        }
        current.dispose();
        // When every step matched, the canvas stays as it is and the history ends empty.
        if (step != null) {
            restore(step);
            step.dispose();
        }
    }

    /**
     * Drops every step and clears the canvas to the same transparent white it starts from.
     */
    public void clear() {
        disposeSteps();
        if (canvas != null) {
            canvas.begin();
            Gdx.gl.glClearColor(1, 1, 1, 0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            canvas.end();
        }
    }

    @Override
    public void dispose() {
        disposeSteps();
        disposeBuffers();
        batch.dispose();
    }

    private static Pixmap read(FrameBuffer buffer) {
        buffer.begin();
        // The pixels are read from the buffer that is bound, so begin() must come before this and
        // end() after it.
        Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, buffer.getWidth(), buffer.getHeight());
        buffer.end();
        return pixmap;
    }

    /**
     * Draws the step over the whole canvas, blending off so that alpha is copied as well. The
     * pixmap holds the bottom row first, as it was read, so its region is flipped.
     */
    private void restore(Pixmap step) {
        Texture texture = new Texture(step);
        TextureRegion region = new TextureRegion(texture);
        region.flip(false, true);
        batch.setProjectionMatrix(camera.combined);
        // The batch is used only here, so blending stays off between calls.
        batch.disableBlending();
        canvas.begin();
        batch.begin();
        batch.draw(region, 0, 0, canvas.getWidth(), canvas.getHeight());
        batch.end();
        canvas.end();
        texture.dispose();
    }

    private static boolean samePixels(Pixmap a, Pixmap b) {
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        // duplicate() gives each copy its own position and limit, so clear() on the copies leaves
        // the pixmaps' own buffers alone. ByteBuffer.equals compares only the remaining bytes, so
        // both copies must span the whole buffer.
        ByteBuffer pixelsA = a.getPixels().duplicate();
        ByteBuffer pixelsB = b.getPixels().duplicate();
        pixelsA.clear();
        pixelsB.clear();
        return pixelsA.equals(pixelsB);
    }

    private void disposeSteps() {
        for (Pixmap step : steps) {
            step.dispose();
        }
        steps.clear();
    }

    private void disposeBuffers() {
        if (canvas != null) {
            // The fields are set to null so that flushPending, undo and clear see that there is no
            // canvas.
            canvas.dispose();
            canvas = null;
        }
        if (composite != null) {
            composite.dispose();
            composite = null;
        }
    }
}
