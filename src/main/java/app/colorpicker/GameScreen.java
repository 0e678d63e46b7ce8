/*
 * A scene2d widget that hosts the coloring canvas. It loads the picture and registers flood, pen,
 * eraser and color-repick tools with a ToolSwitcher. Gestures go either to the active tool or to
 * pan and pinch-zoom of the static ZoomState. init() creates that ZoomState and sizes the
 * off-screen frame buffer, and sizeChanged rebuilds the buffer when the aspect ratio changes. On
 * each draw the tool output is rendered into the frame buffer and composited with the picture into
 * the history's composite buffer. The part chosen by viewTransform is then drawn to the stage
 * batch. Rendering is not continuous, so changes call requestRendering to get a new frame.
 */
package app.colorpicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.ScreenUtils;
import app.core2.ScreenCapture;
import app.core2.ScreenSaver;
import app.core2.UndoStack;
import app.painting.BaseTool;
import app.painting.CategoryPicture;
import app.painting.ColorPickerOverlay;
import app.painting.ColorPickerTool;
import app.painting.EraseTool;
import app.painting.FlippedCamera;
import app.painting.FloodTool;
import app.screens.ColoringScreen;
import app.graphics.PixmapUtils;
import com.galratec.framework.coloring.tools.ImageFloodTool;
import com.galratec.framework.coloring.tools.ToolSwitcher;

public class GameScreen extends Widget implements Disposable {
    /**
     * Buffer pixels per widget pixel, set in updateViewport; gesture handlers use it to convert
     * widget deltas into buffer units.
     */
    public static float viewScale;
    public FlippedCamera camera = new FlippedCamera();
    /**
     * Created in init(); updateViewport, draw and the gesture handlers all dereference it.
     */
    public static ZoomState viewTransform;
    final private SpriteBatch batch = new SpriteBatch();
    private FrameBuffer frameBuffer;
    private Texture background = null;
    /**
     * Makes the first drawn frame request a second one with repaint set; resetAsync sets it again.
     */
    boolean firstFrame = true;
    /**
     * When true, the next draw calls toolSwitcher.onUpdate once and then clears it.
     */
    boolean repaint = false;
    Color penColor;
    private CategoryPicture project;
    private Texture renderedTexture;
    private Sprite renderedSprite;
    private TextureRegion frameRegion;
    /**
     * Set from the ToolSwitcher callback; renderFrame consumes it by flushing history and firing
     * one change event.
     */
    private boolean needsRedraw;
    ScreenSaver screenSaver;
    public ColoringScreen colorListener;
    UndoStack history;

    private final Pixmap sourcePixmap;
    private final int imageWidth;
    private final int imageHeight;
    /**
     * Shared by the flood tool, the color picker tool and the long-press overlay.
     */
    private final ScreenCapture pixelBuffer;
    private final ToolSwitcher toolSwitcher;
    private final ImageFloodTool floodTool;
    /**
     * Set by PEN and ERASER drags and by FLOOD, ERASER and PEN taps. Only clearDirty resets it.
     */
    private boolean dirty =false;

    public GameScreen(CategoryPicture project, final ColoringScreen colorListener) {
        penColor = ColorPalette.redColor;
        this.project = project;
        this.colorListener = colorListener;
        // Frames are drawn only on request, which is why later code calls requestRendering after
        // changes.
        Gdx.graphics.setContinuousRendering(false);
        background = project.loadTexture();
        camera = new FlippedCamera();
        history = new UndoStack(camera);
        // Its size fixes the base buffer dimensions; it lives as long as the widget and is freed
        // in dispose.
        sourcePixmap = PixmapUtils.convert(new Pixmap(project.getPicFile()));
        imageWidth = sourcePixmap.getWidth();
        imageHeight = sourcePixmap.getHeight();
        pixelBuffer = new ScreenCapture(history, sourcePixmap);
        toolSwitcher = new ToolSwitcher(new Runnable() {
            @Override
            public void run() {
                needsRedraw = true;
            }
        });
        floodTool = new ImageFloodTool(pixelBuffer, camera);
        floodTool.setFloodType(ImageFloodTool.FLOODTYPE.NORMAL);
        toolSwitcher.registerTool(ToolSwitcher.ToolId.FLOOD, floodTool);
        toolSwitcher.registerTool(ToolSwitcher.ToolId.PEN, new FloodTool(camera));
        toolSwitcher.registerTool(ToolSwitcher.ToolId.ERASER, new EraseTool(camera, new Group()));
        toolSwitcher.registerTool(ToolSwitcher.ToolId.COLOR_REPICK, new ColorPickerTool(pixelBuffer, this));

        // libGDX gesture settings: tap square half-size 11, tap count interval 0.4 s, long press
        // 0.75 s, max fling delay 0.15 s.
        this.addListener(new ActorGestureListener(11, 0.4f, 0.75f, 0.15f) {
            Vector2 mid = new Vector2();
            Vector2 centerPoint = new Vector2();
            @Override
            public void touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // isTouched takes a pointer index, so Buttons.LEFT and RIGHT (0 and 1) test
                // whether the first two pointers are down. With two fingers down, the view is
                // saved for pinch to restore and no stroke starts.
                if ((Gdx.input.isTouched(Input.Buttons.LEFT)
                        && Gdx.input.isTouched(Input.Buttons.RIGHT))) {
                    if (pointer == 0 || pointer == 1) {
                        viewTransform.save();
                    }
                }
                if (!(Gdx.input.isTouched(Input.Buttons.LEFT)
                        && Gdx.input.isTouched(Input.Buttons.RIGHT))) {

                    toolSwitcher.onStrokeStart(event, x, y, pointer, button);
                }
            }


            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                if (!(Gdx.input.isTouched(Input.Buttons.LEFT)
                        && Gdx.input.isTouched(Input.Buttons.RIGHT))) {
                    toolSwitcher.onStrokeEnd(event, x, y, pointer, button);
                }
            }

            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // Acts only in repick mode; a non-null colour goes to the ColoringScreen, and
                // returning true marks the press as handled.
                if (toolSwitcher.getCurrentToolId() == ToolSwitcher.ToolId.COLOR_REPICK) {
                    ColorPickerOverlay overlay = new ColorPickerOverlay(pixelBuffer, GameScreen.this);
                    Color color = overlay.pickColor(x, y);
                    if (color != null) {
                        colorListener.selectColor(color);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);
                // In FLOOD or repick mode a moving drag pans the view; all other drags, including
                // zero-delta ones, go to the tool as strokes. Deltas are scaled into buffer units
                // and negated. With deltaX 10, viewScale 2 and zoom 0.5, the view translates by
                // -10.
                if ((toolSwitcher.getCurrentToolId() == ToolSwitcher.ToolId.FLOOD ||
                        toolSwitcher.getCurrentToolId() == ToolSwitcher.ToolId.COLOR_REPICK)
                        && (deltaX != 0 || deltaY != 0)) {
                    viewTransform.translate(-deltaX * viewScale * viewTransform.getZoom(),
                            -deltaY * viewScale * viewTransform.getZoom());
                } else {
                    toolSwitcher.onStrokeDrag(event, x, y, deltaX, deltaY);
                    if (toolSwitcher.getCurrentToolId() == ToolSwitcher.ToolId.PEN ||
                            toolSwitcher.getCurrentToolId() == ToolSwitcher.ToolId.ERASER) {
                        dirty = true;
                    }
                }
            }

           @Override
            public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2,
                               Vector2 pointer1, Vector2 pointer2) {
               // Each pinch event restores the state saved at touchDown, so zoom and pan are
               // computed from the gesture start rather than added up per event.
               viewTransform.restore();
               this.mid.set(initialPointer1).add(initialPointer2).scl(0.5f);
                float distPrev = initialPointer1.dst(initialPointer2);
                float dist = pointer1.dst(pointer2);
                // Ratio of start distance to current distance: spreading from 100 to 200 gives
                // 0.5. Zoom applies only when the change exceeds 8%, so 100 to 105 is ignored.
                float zoomRatio = distPrev/dist;
                if (Math.abs(1 - (dist / distPrev)) > 0.08f) {
                    this.centerPoint.set(this.mid).scl(GameScreen.viewScale * GameScreen.viewTransform.getZoom());
                    GameScreen.viewTransform.zoomAt(zoomRatio, this.centerPoint);
                }
               // Then pans by how far the fingers' midpoint has moved from its start, scaled into
               // buffer units.
               centerPoint.set(pointer1).add(pointer2).scl(0.5f);
               centerPoint.sub(this.mid);
               centerPoint.scl(GameScreen.viewScale * GameScreen.viewTransform.getZoom());
               viewTransform.translate(-centerPoint.x, -centerPoint.y);
               toolSwitcher.onTouchCancel(event, initialPointer1, initialPointer2, pointer1, pointer2);
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                // Taps with FLOOD, ERASER or PEN mark the canvas dirty; repick taps do not.
                toolSwitcher.onTouchDown(event, x, y, count, button);
                if(toolSwitcher.getCurrentToolId() == ToolSwitcher.ToolId.FLOOD ||
                        toolSwitcher.getCurrentToolId() == ToolSwitcher.ToolId.ERASER ||
                        toolSwitcher.getCurrentToolId() == ToolSwitcher.ToolId.PEN) {
                    dirty = true;
                }
            }

        });
        // FLOOD is the starting tool, using the red pen colour.
        toolSwitcher.selectTool(ToolSwitcher.ToolId.FLOOD);
        toolSwitcher.setColor(penColor);
    }

    /**
     * The active tool renders into frameBuffer. Holding A also writes the buffer to external
     * debug/test.png.
     */
    private void renderFrame() {
        camera.update();
        // A change reported by the tool callback is applied before drawing: pending history is
        // flushed and one ChangeEvent is fired.
        if (needsRedraw) {
            history.flushPending();
            notifyChanged();
            needsRedraw = false;
        }
        frameBuffer.begin();

        toolSwitcher.onRender();

        if (Gdx.input.isKeyPressed(Input.Keys.A)) {
            Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
            PixmapIO.writePNG(Gdx.files.external("debug/test.png"), pixmap);
            pixmap.dispose();
        }
        frameBuffer.end();
    }

    private void notifyChanged() {

        // The pooled event goes back to the pool right after fire, so listeners must not keep a
        // reference to it.
        final ChangeListener.ChangeEvent event = Pools.obtain(ChangeListener.ChangeEvent.class);
        fire(event);
        Pools.free(event);
    }

    /**
     * Widens one axis of the buffer so it matches the widget's aspect while still containing the
     * whole image. An image of 1000x800 in a 600x300 widget (ratio 2 > 1.25) gives width 800 * 2 =
     * 1600 and height 800, then 799; viewScale = 1600 / 600 ≈ 2.67. Only the operand is truncated
     * by the (int) cast. A zero or negative size returns before anything is built.
     */
    private void updateViewport() {
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        if (viewHeight <= 0 || viewWidth <= 0) return;
        float viewRatio = viewWidth / viewHeight;
        float bufferWidth = imageWidth;
        float bufferHeight = imageHeight;

        if (viewRatio > bufferWidth / bufferHeight) {
            bufferWidth = (int) bufferHeight * viewRatio;
        } else {
            bufferHeight = (int) bufferWidth / viewRatio;
        }
        // Height drops by one after fitting; viewScale is taken from the width and is unaffected.
        bufferHeight -=1;
        viewScale = bufferWidth / viewWidth;

        frameBuffer = history.createBuffer((int) bufferWidth, (int) (bufferHeight));

        camera.setToOrtho(false, (int) bufferWidth, (int) bufferHeight);
        camera.setViewSize((int) this.getWidth(), (int) this.getHeight());
        viewTransform.setBounds((int) bufferWidth, (int) bufferHeight);
        batch.setProjectionMatrix(camera.combined);

        // A new ScreenSaver is made for each rebuilt buffer.
        screenSaver = new ScreenSaver(frameBuffer, history.getCompositeBuffer());
        frameBuffer.begin();
        // Cleared to transparent. The background is then drawn flipped and centred with blend
        // ONE/ZERO, which copies its pixels, alpha included, instead of blending. A 1000-wide
        // background in a 1600-wide buffer lands at x 300.
        Gdx.gl.glClearColor(1, 1, 1, 0); // Set transparent background
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
        if (background != null) {
            batch.enableBlending();
            batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ZERO);
            batch.begin();
            TextureRegion textureRegion = new TextureRegion(background);
            textureRegion.flip(false, true);

            batch.draw(textureRegion, ((int) bufferWidth - background.getWidth()) / 2,
                    ((int) bufferHeight - background.getHeight()) / 2, background.getWidth(), background.getHeight());
            batch.end();
        }
        frameBuffer.end();
        // Both depend on the buffer size, so they must follow every rebuild.
        floodTool.refreshRegionMap();
        refreshBackground();
    }

    private void refreshBackground(){
        Texture previous = renderedTexture;
        if(previous != null){
            previous.dispose();
        }
        // The picture file is reloaded and resized to the current buffer size each time. A
        // fallback picture is drawn at 98% around its centre.
        Pixmap pixmap = new Pixmap(project.getPicFile());
        Pixmap resized = PixmapUtils.resize(pixmap, frameBuffer.getWidth(), frameBuffer.getHeight());
        pixmap.dispose();
        renderedTexture = new Texture(resized);
        resized.dispose();
        renderedSprite = new Sprite(renderedTexture);
        if (project.isFallback()) {
            renderedSprite.setScale(0.98f);
        }
        renderedSprite.setSize(frameBuffer.getWidth(), frameBuffer.getHeight());
        renderedSprite.setOriginCenter();
        renderedSprite.setFlip(false, true);
    }

    /**
     * Clears the composite to opaque white and alpha-blends the stroke buffer over it, stretched
     * to fit. The picture sprite is drawn on top, and the surface is returned for draw() to
     * sample.
     */
    private FrameBuffer renderComposite() {
        FrameBuffer surface = history.getCompositeBuffer();
        surface.begin();
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);
        TextureRegion strokeRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
        strokeRegion.flip(false, true);
        batch.enableBlending();
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin();
        batch.draw(strokeRegion, 0, 0, surface.getWidth(), surface.getHeight());
        batch.end();
        batch.begin();
        renderedSprite.draw(batch);
        batch.end();
        surface.end();
        return surface;
    }

    public ScreenSaver getScreenSaver() {
        return screenSaver;
    }

    public int getUndoCount() {
        return history.count();
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isBusy() {
        // While the switcher is locked, undo and resetAsync do nothing.
        return toolSwitcher.isLocked();
    }

    public void startColorRepick() {
        toolSwitcher.selectTool(ToolSwitcher.ToolId.COLOR_REPICK);
        // Captures history and sets repaint, so the next draw calls the tool's onUpdate.
        history.capture();
        notifyChanged();
        repaint = true;
        Gdx.graphics.requestRendering();
    }
    public void startEraser(int size) {
        toolSwitcher.selectTool(ToolSwitcher.ToolId.ERASER)
                .setBrushSize(size);
    }
    public void setFloodType(ImageFloodTool.FLOODTYPE type) {
        // Switching into FLOOD from another tool reapplies the pen colour, records history, fires
        // a change and asks for onUpdate. If FLOOD is already selected, only the type changes.
        if (toolSwitcher.getCurrentToolId() != ToolSwitcher.ToolId.FLOOD) {
            toolSwitcher.selectTool(ToolSwitcher.ToolId.FLOOD)
                    .setColor(penColor);
            floodTool.setFloodType(type);
            history.record();
            notifyChanged();
            repaint = true;
        } else {
            floodTool.setFloodType(type);
        }
        Gdx.graphics.requestRendering();
    }
    public void setPenSize(int penSize) {
        // History is recorded on every call, even when PEN is already selected.
        BaseTool tool = toolSwitcher.selectTool(ToolSwitcher.ToolId.PEN);
        tool.setColor(penColor);
        tool.setBrushSize(penSize);
        history.record();
        notifyChanged();
    }

    public void init() {
        // Must run before the first draw or size change that builds the buffer, since
        // updateViewport uses viewTransform.
        viewTransform = new ZoomState();
        updateViewport();
    }

    /**
     * Undoes the last step. Ignored while a tool holds the lock. The undo runs later on the
     * render thread.
     */
    public void undo() {
        if (toolSwitcher.isLocked()) {
            return;
        }
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                history.undo();

                Gdx.graphics.requestRendering();
                notifyChanged();

            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void dispose() {
        // A batch left mid-draw is ended before it is disposed.
        if (batch.isDrawing()) {
            batch.end();
        }
        batch.dispose();
        toolSwitcher.dispose();
        renderedTexture.dispose();
        if (background != null) {
            background.dispose();
            background = null;
        }
        sourcePixmap.dispose();
        history.dispose();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(Color.WHITE);
        super.draw(batch, parentAlpha);
        // The stage batch is ended because the frame-buffer passes use their own batch and bind
        // other render targets; it begins again before the final draw.
        if (frameBuffer != null) {
            batch.end();
            renderFrame();
            FrameBuffer surface = renderComposite();
            // The source rectangle in the composite texture comes from the view's x, its max
            // scroll y, and its width and height.
            this.frameRegion = new TextureRegion(surface.getColorBufferTexture(),
                    (int) viewTransform.getX(),
                    viewTransform.getMaxScrollY(),
                    (int) viewTransform.getWidth(),
                    (int) viewTransform.getHeight()
            );

            batch.begin();
            batch.draw(frameRegion, getX(), getY(),
                    getOriginX(), getOriginY(),
                    getWidth(), getHeight(),
                    getScaleX(), getScaleY(),
                    getRotation()
                    );
            if (repaint){
                toolSwitcher.onUpdate();
                repaint = false;
            }
            // The first frame requests another with repaint set, so the tool's onUpdate runs after
            // a composite exists.
            if (firstFrame) {
                repaint = true;
                firstFrame = false;
                Gdx.graphics.requestRendering();
            }

            // Only one key acts per frame: PAGE_UP zooms by 0.9, PAGE_DOWN by 1.1, and the arrows
            // move 10 units.
            if (Gdx.input.isKeyPressed(Input.Keys.PAGE_UP)) {
                viewTransform.zoom(0.9f);
            } else if (Gdx.input.isKeyPressed(Input.Keys.PAGE_DOWN)) {
                viewTransform.zoom(1.1f);
            } else if (Gdx.input.isKeyPressed(Input.Keys.LEFT)) {
                viewTransform.translate(-10, 0f);
            } else if (Gdx.input.isKeyPressed(Input.Keys.RIGHT)) {
                viewTransform.translate(10, 0f);
            } else if (Gdx.input.isKeyPressed(Input.Keys.UP)) {
                viewTransform.translate(0f, 10);
            } else if (Gdx.input.isKeyPressed(Input.Keys.DOWN)) {
                viewTransform.translate(0f, -10);
            }
        }
    }

    @Override
    public void setColor(Color color) {
        penColor = color;
        toolSwitcher.setColor(penColor);
    }

    @Override
    protected void sizeChanged() {

        // A zero width gives aspect 0 and skips all work except the render request. The buffer is
        // built on the first usable size and rebuilt, with a screen saver resize, when the aspects
        // differ by more than 0.001.
        float aspect = this.getWidth() / this.getHeight();
        if (aspect > 0) {
            super.sizeChanged();
            if (frameBuffer == null) {
                updateViewport();
            }
            if (frameBuffer == null) return;
            float bufferRatio = (float) frameBuffer.getWidth() / frameBuffer.getHeight();
            if (aspect > 0 && Math.abs(bufferRatio - aspect)> 0.001) {
                updateViewport();
                screenSaver.resize();
            }
        }
        Gdx.graphics.requestRendering();
    }

    public void clearDirty() {
        this.dirty = false;
    }

    public void resetAsync(){
        if (toolSwitcher.isLocked()) return;
        // The background is disposed at once, so later buffer rebuilds draw none. Clearing history
        // and resetting the tool are deferred to the render thread. firstFrame then makes the next
        // draw trigger onUpdate.
        if(background != null){
            background.dispose();
            background = null;
        }
        project.clearFallback();
        renderedSprite.setScale(1f);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                history.flushPending();
                history.clear();
                toolSwitcher.onReset();

                Gdx.graphics.requestRendering();

                firstFrame = true;
            }
        });
    }
}
