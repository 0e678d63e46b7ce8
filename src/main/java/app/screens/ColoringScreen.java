/*
 * Runs the coloring editor. It builds a scene2d stage whose table holds the tool panel, the
 * drawing canvas, the recent-color strip, an optional color bar and an optional bottom spacer, and
 * it wires the panel and strip listeners to the canvas. Rendering is on demand, so each state
 * change calls requestRendering, and frames are drawn only in portrait. Input runs through one
 * InputMultiplexer: the constructor installs a back-key adapter, and each layoutStage appends the
 * stage after it. Saving shows a LoadingOverlay and defers capturePixmap with postRunnable, then
 * hands the optional Pixmap to a ResultCallback that disposes it, shares it or switches screens.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.google.common.base.Optional;
import com.talrarel.coloringforadults.screens.GalleryScreen;
import com.talrarel.coloringforadults.screens.MainScreen;
import com.galratec.framework.coloring.tools.ImageFloodTool;
import com.galratec.framework.coloring.tools.ToolSwitcher;

import app.bridge.Analytics;

import app.core.ColoringApp;
import app.core2.ScreenSaver;
import app.core2.Texts;
import app.colorpicker.ColorPalette;
import app.colorpicker.RecentColorStrip;
import app.colorpicker.DialogOption;
import app.colorpicker.FillToolPanel;
import app.colorpicker.GameScreen;
import app.colorpicker.LoadingOverlay;
import app.colorpicker.MenuDialog;
import app.colorpicker.OptionMenu;
import app.painting.CategoryPicture;

public class ColoringScreen extends ScreenAdapter {
    private Stage stage; //the host stage
    private Table table; //the main layout table
    /**
     * Screen height divided by rowDivisor, with integer division; resize rebuilds the layout only
     * when this value changes.
     */
    private int unitHeight; //y unit
    private FillToolPanel toolbar; //the panel with tools
    private RecentColorStrip palette; //the color picker
    /**
     * unitHeight minus topInset, used for both the toolbar row and the palette row; a 1920 px
     * screen gives unit 160, and a 40 px inset gives 120.
     */
    private int panelHeight; //toolbar panel height
    /**
     * Captured image handed to the preview dialog; disposeResources disposes it if it is still
     * set.
     */
    private Pixmap snapshot = null; //a bitmap of the screen shot
    Color currentColor; //last color set
    public GameScreen canvas; //the display
    private final int rowDivisor = 12; //row number
    private int topInset; //space top
    /**
     * Brush and eraser slider values in 0..1 are multiplied by this to get pixels, so 0.5 gives
     * 35.
     */
    final int maxBrushSize = 70; //max brush
    /**
     * Last brush slider value, reapplied by applyColor when the pen is the current tool.
     */
    float brushSize = 1.0f; //current brush float
    Texture fillTexture = null; //color bar texture
    ImageFloodTool.FLOODTYPE floodType = ImageFloodTool.FLOODTYPE.NORMAL; //current pick strategy
    /**
     * Together with floodType, remembered so applyColor can reselect the same flood type or brush
     * on the toolbar; the listener only ever sets FLOOD or PEN.
     */
    ToolSwitcher.ToolId currentTool = ToolSwitcher.ToolId.FLOOD; //last selected tool
    private CategoryPicture project; //reference to model

    /**
     * Non-null only while the reset preview is open; renderStage draws it over the stage and
     * disposeResources hides it.
     */
    ShareScreen previewDialog; //the dialog

    /**
     * Instantiates a new Coloring screen.
     *
     * @param pic the pic
     */
    public ColoringScreen(CategoryPicture pic) {
        project = pic;
        // Once this is off, nothing redraws unless requestRendering is called, which is why most
        // handlers below call it.
        Gdx.graphics.setContinuousRendering(
                false);//render only on request
        // The multiplexer is installed before show; layoutStage later appends the stage to it.
        setupInput();
        Gdx.graphics.requestRendering();
        self = this;
    }

    /**
     * Lets the anonymous listeners call saveCanvas and confirmExit on the screen.
     */
    ColoringScreen self;//points to the same instance

    RecentColorStrip.ColorListener colorListener;

    /**
     * The palette group goes straight onto the stage rather than into the table, and the
     * RecentColorStrip wrapping it is what the table row holds; a picked color updates both the
     * toolbar brush preview and the canvas.
     */
    private void setupPalette() {
        ColorPalette paletteGroup = createPalette();
        stage.addActor(paletteGroup);
        palette = new RecentColorStrip(paletteGroup);
        colorListener = new RecentColorStrip.ColorListener() {
            @Override
            public void onColorChanged(Color color) {
                //update brush color
                toolbar.setBrushColor(color);
                canvas.setColor(color);
            }
        };
        palette.setColorListener(colorListener);
    }

    FillToolPanel.ToolListener toolListener;

    /**
     * Maps each tool panel action to the canvas or to the save, share and exit flows; it must run
     * after toolbar is created, since it attaches the listener to it.
     */
    private void setupToolbar() {
        toolListener = new FillToolPanel.ToolListener() {
            @Override
            public void onFloodTypeSelected(ImageFloodTool.FLOODTYPE floodType) {
                // Stored on the screen as well as the canvas so applyColor can restore it later.
                ColoringScreen.this.floodType = floodType;
                canvas.setFloodType(floodType);
                currentTool = ToolSwitcher.ToolId.FLOOD;

            }

            @Override
            public void onRubberSelected(float size) {
                // Slider size is scaled to pixels and truncated: 0.3 gives 21.
                canvas.startEraser((int) (size * maxBrushSize));
            }

            @Override
            public void onUndoClicked() {
                canvas.undo();
            }

            @Override
            public void onSaveSelected() {
                showSaveDialog();
            }

            @Override
            public void onCleanAllSelected() {
                canvas.resetAsync();
            }

            @Override
            public void onShareSelected() {
                // Saves first; if a pixmap was captured it goes to ShareScreen, while an absent
                // result (nothing changed) goes straight to the gallery. If saveCanvas refuses,
                // because the canvas is busy or a save is pending, neither screen opens.
                self.saveCanvas(new ResultCallback() {
                    @Override
                    public void onResult(Optional result) {
                        loadingOverlay = null;
                        if (result.isPresent()) {
                            ColoringApp.switchScreen(new ShareScreen(project, goToGallery, (Pixmap) result.get()));
                        } else {
                            goToGallery.run();
                        }
                    }
                });
            }

            @Override
            public void onPickerSelected() {
                canvas.startColorRepick();

            }

            @Override
            public void onResetClicked() {
                // Ignored while the canvas is busy; otherwise it shows the overlay, requests a
                // frame and defers showPreview, which captures the image and opens the preview
                // dialog.
                if (!canvas.isBusy()) {
                    loadingOverlay = new LoadingOverlay(true);
                    stage.addActor(loadingOverlay);
                    Gdx.graphics.requestRendering();
                    Gdx.app.postRunnable(showPreview);
                }
            }

            @Override
            public void onBrushSelected(float size) {
                // A size of 0.5 becomes a 35 px pen.
                canvas.setPenSize((int) (size * maxBrushSize));
                Gdx.graphics.requestRendering();//to force brush preview
                brushSize = size;
                currentTool = ToolSwitcher.ToolId.PEN;
            }

            @Override
            public void onExtraButtonClicked() {
                self.confirmExit();
            }
        };
        //create toolbar buttons
        toolbar.setListener(toolListener);
        toolbar.restoreLastTool();
    }

    /**
     * Installs an input multiplexer whose back key handler saves the drawing
     * and leaves the screen.
     */
    private void setupInput() {
        // The back key is delivered to the input processors instead of being handled by the
        // system.
        Gdx.input.setCatchBackKey(true);
        // A new multiplexer replaces any current processor, so the stage has to be re-added
        // afterwards with addStageInput, as the preview close handler does.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK) {
                    saveCanvas(new ResultCallback() {
                        @Override
                        public void onResult(Optional result) {
                            loadingOverlay = null;
                            if (result.isPresent())
                                ((Pixmap) result.get()).dispose();
                            goToMenu.run();
                        }
                    });
                    // BACK is consumed so the stage never sees it, even when saveCanvas refused to
                    // start.
                    return true;
                }
                return false;
            }
        });
        Gdx.input.setInputProcessor(multiplexer);
    }

    /**
     * Show the save dialog controller.
     */
    private void showSaveDialog() {
        // Two options, each half the screen wide and a ninth of its height; index 0 saves locally
        // and index 1 saves through the platform service.
        OptionMenu buttons = new OptionMenu(false,
                new DialogOption(Texts.get("COLORING_SAVE_DIALOG_SAVE_LOCALLY"), Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 9, false),
                new DialogOption(Texts.get("COLORING_SAVE_DIALOG_SAVE_TO_GALLERY"), Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 9, false)
        );
        buttons.setSelectionListener(new OptionMenu.SelectListener() {
            @Override
            public void onSelect(int position) {
                // A local save keeps nothing in memory: the captured pixmap is disposed once the
                // project file is written.
                if (position == 0) {
                    saveCanvas(new ResultCallback() {
                        @Override
                        public void onResult(Optional result) {
                            loadingOverlay = null;
                            if (result.isPresent()) {
                                ((Pixmap) result.get()).dispose();
                            }
                        }
                    });
                } else if (position == 1) {
                    // Runs shareImage, which hands a fresh capture to the platform saveImage
                    // service.
                    saveAndShare();
                }
            }
        });

        MenuDialog dialog = new MenuDialog(buttons);
        dialog.show(stage);
    }

    /**
     * Add a color bar filling the top inset
     */
    private void addColorBar() {
        //Compensate
        if (topInset > 0) {
            // A 1x1 pixel in the app background color, stretched over a row topInset high. The
            // pixmap is disposed once the texture is built, while fillTexture lives until
            // releaseStage.
            Pixmap pix = new Pixmap(1, 1, Pixmap.Format.RGB565);
            pix.setColor(ColoringApp.getInstance().getBackgroundColor());
            pix.fill();
            fillTexture = new Texture(pix);
            Image top = new Image(fillTexture);
            pix.dispose();
            table.add(top).colspan(2).fill().height(topInset).expandX();
        }
    }

    private void addStageInput() {
        InputProcessor processor = Gdx.input.getInputProcessor();
        // Only a multiplexer can take the stage; any other installed processor is left untouched.
        if (processor != null && processor instanceof InputMultiplexer) {
            InputMultiplexer multiplexer = (InputMultiplexer) processor;
            multiplexer.addProcessor(stage);
        }
    }

    private ColorPalette createPalette() {
        ColorPalette pal = new ColorPalette();
        stage.getHeight();
        Vector2 barSize = ColoringApp.getServices().getBarSize();
        // Height is the screen minus 0.4 of a panel and the bar height: a 1920 px screen with a
        // 120 px panel and a 100 px bar gives 1772.
        pal.setSize(0, Gdx.graphics.getHeight() - panelHeight * 0.4f - barSize.y);
        // Right-aligned and raised by 0.6 of a panel plus the bar height; the same numbers give y
        // 172.
        pal.setPosition(stage.getWidth() - pal.getWidth(), panelHeight * 0.6f + barSize.y);
        return pal;
    }

    private void clearScreen() {
        // Opaque white is cleared behind the stage every drawn frame.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Rebuilds the whole UI, releasing any previous stage first (its input is removed and it is
     * disposed). Cells are added in order: toolbar, canvas (which expands into the leftover
     * space), palette, then the color bar and the bottom spacer.
     */
    private void layoutStage() {
        if (stage != null)
            releaseStage();
        stage = new Stage(new ScreenViewport());
        // The stage is appended after the back-key adapter, so BACK is handled before the stage
        // sees it.
        addStageInput();
        table = new Table();
        table.setFillParent(true);
        toolbar = new FillToolPanel();
        setupToolbar();
        table.add(toolbar).colspan(2)
                .height(panelHeight).fillX();
        table.row();
        table.add(canvas).colspan(2).top()
                .fill().expand();
        table.row();
        setupPalette();
        table.add(palette).colspan(2).height(panelHeight).fillX();
        table.row();
        addColorBar();
        // Without a platform bottom bar, an empty cell the size of the bar reserves room at the
        // bottom.
        if (!ColoringApp.getServices().hasBottomBar()) {
            Vector2 vec = ColoringApp.getServices().getBarSize();
            table.add().size(vec.x, vec.y);//take some space at bottom
            table.row();
        }
        canvas.toBack();
        toolbar.toFront();
        stage.addActor(table);
    }

    private void removeStageInput() {
        InputProcessor processor = Gdx.input.getInputProcessor();
        if (processor != null && processor instanceof InputMultiplexer) {
            InputMultiplexer multiplexer = (InputMultiplexer) processor;
            multiplexer.removeProcessor(stage);
        }
    }

    /**
     * Restore the default flood type and color
     */
    public void resetCanvas() {
        canvas.setFloodType(ImageFloodTool.FLOODTYPE.NORMAL);
        canvas.setColor(ColorPalette.redColor);
    }

    /**
     * Select color.
     *
     * @param c the color
     */
    public void selectColor(Color c) {
        palette.selectColor(c);
    }

    /**
     * Reselect the current tool and select the color.
     *
     * @param lastColor the last color
     */
    public void applyColor(Color lastColor) {
        // currentTool is only ever set to FLOOD or PEN by the toolbar listener, so any other value
        // skips reselection and only the color is applied.
        if (currentTool == ToolSwitcher.ToolId.FLOOD) {
            toolbar.selectFloodType(floodType);
        } else if (currentTool == ToolSwitcher.ToolId.PEN) {
            toolbar.selectBrush(brushSize);
        }
        selectColor(lastColor);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Before show there is no stage and nothing happens; show computes the same heights
        // itself.
        if (stage != null) {
            int previousUnitHeight = unitHeight;
            // Integer division: 1920/12 = 160. A new height that still gives 160 keeps the current
            // layout and only updates the viewport.
            unitHeight = height / rowDivisor;
            panelHeight = unitHeight - topInset;

            stage.getViewport().update(width, height, true);
            if (previousUnitHeight != unitHeight) {
                canvas.setSize(0, 0);
                layoutStage();
            }
            Gdx.graphics.requestRendering();
        }
    }

    @Override
    public void hide() {
        disposeResources();
    }

    @Override
    public void render(float delta) {
        // Frames are drawn only in portrait; in landscape nothing is cleared or drawn.
        if (Gdx.graphics.getHeight() > Gdx.graphics.getWidth()) {
            clearScreen();
            renderStage();
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Saves only if the canvas is dirty; the returned pixmap is not needed here, so it is
        // disposed.
        Optional result = capturePixmap();//auto save canvas
        if (result.isPresent())
            ((Pixmap) result.get()).dispose();
    }

    /**
     * Bind toolbar enable/disable undo state.
     */
    void bindToolbarState() {
        // Undo starts disabled. Each canvas change event flips it only on the transition between
        // zero and non-zero undo counts, so the toolbar is not updated on every stroke.
        toolbar.setUndoDisabled(true);
        canvas.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                int strokeCount = canvas.getUndoCount();
                if (strokeCount > 0
                        && toolbar.isUndoDisabled()
                ) {
                    toolbar.setUndoDisabled(false);
                } else if (strokeCount == 0
                        && !toolbar.isUndoDisabled()) {
                    toolbar.setUndoDisabled(true);
                }
            }
        });
    }

    /**
     * Disposes the stage, the snapshot, the canvas and the preview.
     */
    public void disposeResources() {
        // Called from hide; the stage's input is removed before the stage is disposed.
        releaseStage();
        if (snapshot != null)
            snapshot.dispose();
        canvas.dispose();
        if (previewDialog != null) {
            previewDialog.hide();
        }
    }

    public void releaseStage() {
        removeStageInput();
        // With no stage, only the fill texture is disposed.
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
        if (fillTexture != null) {
            fillTexture.dispose();
        }
    }

    @Override
    public void show() {
        // Order matters: the unit and panel heights must be set before layoutStage sizes the rows,
        // the canvas must exist before layoutStage adds it and before bindToolbarState listens to
        // it, and init runs after layout.
        currentColor = ColorPalette.redColor;
        Gdx.app.postRunnable(ColoringApp.reloadTask);
        unitHeight = Gdx.graphics.getHeight() / rowDivisor; //y unit
        topInset = ColoringApp.getInstance()
                .getTopInset();
        panelHeight = unitHeight - topInset; // adjust toolbar height to upper space
        canvas = new GameScreen(project, this);
        layoutStage();
        bindToolbarState();
        canvas.init();
        Gdx.input.setCatchBackKey(true);
        Analytics.logMessage("ColoringScreen ~ " + project.cacheKey());
        Analytics.logOpen(
                project.getCategory().getName(),
                project.getName()
        );
        toolbar.showGradientHint();
    }

    /**
     * Render the UI scene
     */
    public void renderStage() {
        if (stage != null) {
            // Delta is capped at 1/30 s because frames come only on request; after a 2 s idle gap,
            // actions advance by 0.033 s, not 2 s.
            stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
            stage.draw();
            // Drawn after the stage, so the preview appears on top of it.
            if (previewDialog != null) {
                previewDialog.render(Gdx.graphics.getDeltaTime());
            }
        }
    }

    @Override
    public String toString() {
        return project.cacheKey();
    }

    /**
     * The destination depends on the project: a dirty project goes to the gallery, an invalid one
     * to the main screen, and any other back to its category; stopLoading and startLoading are
     * called around the switch.
     */
    final Runnable goToMenu = new Runnable() {
        @Override
        public void run() {
            ColoringApp.getServices().stopLoading();
            ScreenAdapter next;
            if (project.isDirty()) {
                next = new GalleryScreen();
            } else if (project.isInvalid()) {
                next = new MainScreen();
            } else {
                next = new CategoryScreen(project.getCategory());
            }
            ColoringApp.getServices().startLoading();
            ColoringApp.switchScreen(next);
        }
    };

    /**
     * Removes the overlay if one is shown; used as the completion action of saveImage and at the
     * end of showPreview.
     */
    final Runnable clearOverlay = new Runnable() {
        @Override
        public void run() {
            if (loadingOverlay != null) {
                loadingOverlay.remove();
                loadingOverlay = null;
            }
        }
    };

    /**
     * Captures the canvas and opens ShareScreen as a dialog drawn over this screen. Closing it
     * hides the dialog, reinstalls the multiplexer, re-adds the stage and drops the snapshot
     * reference.
     */
    final Runnable showPreview = new Runnable() {

        @Override
        public void run() {
            ScreenSaver saver = canvas.getScreenSaver();
            snapshot = saver.captureSecondary();
            previewDialog = new ShareScreen(
                    project,
                    new Runnable() {
                        @Override
                        public void run() {
                            if (previewDialog != null) {
                                previewDialog.hide();
                                previewDialog = null;
                            }
                            // setupInput builds a new multiplexer, so the stage has to be added
                            // back explicitly.
                            setupInput();
                            addStageInput();
                            snapshot = null;
                        }
                    },
                    snapshot
            );
            previewDialog.show();
            clearOverlay.run();
        }
    };

    /**
     * Unlike capturePixmap, this captures even when the canvas is unchanged, and it does not write
     * the project file.
     */
    final Runnable shareImage = new Runnable() {
        @Override
        public void run() {
            ScreenSaver saver = canvas.getScreenSaver();
            snapshot = saver.captureSecondary();
            ColoringApp.getServices().saveImage(snapshot, clearOverlay);
        }
    };

    /**
     * The overlay currently on the stage, or null; each save path sets it, and capturePixmap or
     * clearOverlay clears it.
     */
    LoadingOverlay loadingOverlay = null;
    /**
     * Set by saveCanvas and reset in capturePixmap at the moment the overlay is removed.
     */
    boolean saving = false; // if true ignore any further saving pattern

    /**
     * Save drawing to disk.
     *
     * @param callback the code to execute when saving is finished it is be null safe
     * @return if the saving was made otherwise false
     */
    public boolean saveCanvas(ResultCallback callback) {
        // Refuses, returning false and never running the callback, if there is no canvas, the
        // canvas is busy or a save is pending. Otherwise it adds the overlay and requests a frame
        // before deferring the capture with postRunnable, so the overlay can be drawn before the
        // capture runs on the render thread.
        if (canvas != null && !canvas.isBusy() && !saving) {
            saving = true;
            loadingOverlay = new LoadingOverlay(true);
            stage.addActor(loadingOverlay);
            Gdx.graphics.requestRendering();
            Gdx.app.postRunnable(
                    new Runnable() {
                        @Override
                        public void run() {
                            Optional result = capturePixmap();
                            if (callback != null)
                                callback.onResult(result);
                        }
                    }
            );
            return true;
        }
        return false;
    }

    /**
     * Call back.
     */
    interface ResultCallback {
        /**
         * On result.
         *
         * @param result the result this could be a copy
         */
        void onResult(Optional result);
    }

    /**
     * Save and share results.
     */
    public void saveAndShare() {
        // Only the busy check guards this path; clearOverlay removes the overlay once saveImage
        // reports back.
        if (!canvas.isBusy()) {
            loadingOverlay = new LoadingOverlay(true);
            stage.addActor(loadingOverlay);
            Gdx.graphics.requestRendering();
            Gdx.app.postRunnable(shareImage);
        }
    }

    public void dismissPalette() {
        palette.resetColorPicker();
    }

    /**
     * Always goes to the gallery, clearing the overlay field first.
     */
    final Runnable goToGallery = new Runnable() {
        @Override
        public void run() {
            loadingOverlay = null;
            ScreenAdapter next = new GalleryScreen();
            ColoringApp.getServices().stopLoading();
            ColoringApp.getServices().startLoading();
            ColoringApp.switchScreen(next);
        }
    };

    /**
     * Saves the drawing if it changed and removes the loading overlay.
     */
    Optional capturePixmap() {
        // Stays absent when nothing has changed since the last save.
        Optional result = Optional.absent();//nothing saved
        if (canvas.isDirty()) {
            ScreenSaver saver = canvas.getScreenSaver();//update project file
            // The same pixmap is saved into the project and returned; callers in this class either
            // dispose it or pass it to ShareScreen.
            result = Optional.of(saver.captureSecondary());
            saver.processSave(project, (Pixmap) result.get());
            // With dirty cleared, a second save without new strokes returns absent.
            canvas.clearDirty();
        }
        // saving is reset together with the overlay removal, which lets the next saveCanvas start.
        if (loadingOverlay != null) {
            loadingOverlay.remove();
            loadingOverlay = null;
            saving = false;
            Gdx.graphics.requestRendering();
        }
        return result;
    }

    /**
    * Save the drawing and go back to the menu.
    */
    public void confirmExit() {
        // Same flow as the back key: save, dispose the capture, then goToMenu; nothing happens if
        // saveCanvas refuses.
        saveCanvas(new ResultCallback() {
            @Override
            public void onResult(Optional result) {
                loadingOverlay = null;
                if (result.isPresent())
                    ((Pixmap) result.get()).dispose();
                goToMenu.run();
            }
        });
    }

}
