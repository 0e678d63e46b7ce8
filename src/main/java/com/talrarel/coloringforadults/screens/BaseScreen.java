/*
 * Base for screens that share one layout: a header table with a top row, an optional middle row
 * and subclass content, a footer strip drawn along the bottom and a home button centred on it. The
 * constructor drives the build, and subclasses supply content and row choices through the abstract
 * hooks, which therefore run before the subclass's own field initializers. Input goes through a
 * multiplexer where the stage sees events first and a fallback turns the back and delete keys into
 * onBack. hide disposes the stage and batch and nulls the stage, after which render draws nothing.
 * The class also hosts the picture options menu and the mapping of REST result messages to user
 * messages.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.talrarel.coloringforadults.Rest.RestResult;

import app.bridge.ActionCallback;
import app.bridge.Analytics;
import app.colorpicker.DialogOption;
import app.colorpicker.MenuDialog;
import app.colorpicker.OptionMenu;
import app.colorpicker.QuitDialog;
import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.Texts;
import app.painting.CategoryPicture;
import app.picture.PictureScrollPane;
import app.rest.RestPicture;
import app.rest.RestResponseListener;
import app.screens.ColoringScreen;

import com.galratec.framework.coloring.dynamicCategories.Category;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;

public abstract class BaseScreen extends ScreenAdapter {
    Table rootTable;
    public Stage stage;
    /**
     * Set to true once the user confirms a report in the picture menu; nothing in this class
     * resets it.
     */
    public boolean reportPending;
    Image scrollKnobImage;
    protected SpriteBatch batch;
    /**
     * Untyped list; ProfileScreen adds a string to it while building its content.
     */
    Array items = new Array();
    Texture knobTexture;
    /**
     * Picture that the most recent showPictureMenu call was opened for; the menu callbacks read it
     * from here, so a later call replaces it for any menu still open.
     */
    private RestPicture target;
    Texture tableBackground = Assets.getWhiteTexture();
    /**
     * Both sizes come from integer division of the screen size before widening to float, so a
     * screen 1080 wide and 1920 high gives a margin of 108 and a footer strip 192 high.
     */
    public float margin = Gdx.graphics.getWidth() / 10;
    float footerHeight = Gdx.graphics.getHeight() / 10;
    /**
     * Set by each subclass's createContent; addHomeButton reads its style, and hide disposes its
     * pictures when it is a PictureScrollPane.
     */
    ScrollPane contentPane;
    ImageButton homeButton;
    Texture upPatchTexture = Assets.getFrameTexture();
    Texture downPatchTexture = Assets.getFramePressedTexture();
    Texture footerTexture;
    /**
     * Kept so that show can install the same processor again when the screen returns.
     */
    InputMultiplexer inputMultiplexer;

    /**
     * Name passed to Analytics.logScreen each time the screen is shown.
     */
    protected abstract String getScreenName();

    /**
     * Order matters: buildLayout calls createContent, which reads scrollKnobImage and sets
     * contentPane, so loadKnobTexture must run first, and addHomeButton reads contentPane
     * afterwards.
     */
    public BaseScreen() {
        loadKnobTexture();
        footerTexture = Assets.getBarTexture();
        // The stage must exist before buildLayout, which adds the header table to it, and before
        // addHomeButton.
        stage = new Stage(new ScreenViewport());
        batch = new SpriteBatch();
        buildLayout();
        addHomeButton();
        setupInput();
    }

    private void addHomeButton() {
        // The button is two thirds of the footer strip's height, centred in it.
        float allowedHeight = footerHeight * 2 / 3;
        // With a footer of 192, allowedHeight is 128 and buttonY is 32, leaving equal gaps above
        // and below the button.
        float buttonY = (footerHeight - allowedHeight) / 2;
        Image buttonImage = new Image(Assets.getHomeRegion(false));
        Image buttonActiveImage = new Image(Assets.getHomeRegion(true));
        homeButton = new ImageButton(buttonImage.getDrawable(), buttonActiveImage.getDrawable());
        // The width scales with the new height so the button keeps its proportions.
        float buttonWidth = resizeButton(allowedHeight, homeButton);
        float buttonX = Gdx.graphics.getWidth() / 2 - buttonWidth / 2;
        // When the content pane has a vertical knob, the button shifts left by half the knob's
        // minimum width; in SharedScreen that knob is the scroll knob image.
        if (contentPane.getStyle().vScrollKnob != null) {
            buttonX -= contentPane.getStyle().vScrollKnob.getMinWidth() / 2;
        }
        homeButton.setPosition(buttonX, buttonY);
        stage.addActor(homeButton);
        homeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The click only switches to a new MainScreen when the event is a touchUp.
                if(event.getType() == InputEvent.Type.touchUp) {
                    ColoringApp.switchScreen(new MainScreen());
                }
            }
        });
    }

    /**
     * Returns the ratio of available width to measured text width, and any non-positive ratio,
     * such as when maxWidth is 0, falls back to 1. A zero text width gives an infinite ratio,
     * which the cap of 30 in applyFontScale then replaces.
     */
    private float computeScale(float wordWidth, float maxWidth) {
        float result = maxWidth / wordWidth;
        if (result > 0) {
            return result;
        } else {
            return 1.0f;
        }
    }

    private void loadKnobTexture() {
        knobTexture = Assets.getScrollKnobTexture();
        scrollKnobImage = new Image(knobTexture);
    }

    /**
     * Sets the button to allowedHeight and scales its width by the same factor: a button 100 wide
     * and 50 high, with allowedHeight 128, becomes 256 wide.
     */
    private float resizeButton(float allowedHeight, ImageButton button) {
        float buttonHeight = button.getHeight();
        float buttonWidth = button.getWidth();
        float newWidth = buttonWidth * allowedHeight / buttonHeight;
        button.setSize(newWidth, allowedHeight);
        return newWidth;
    }

    private void setupInput() {
        // Catching the back key keeps Android from handling it itself, so the fallback processor
        // below can route it to onBack.
        Gdx.input.setCatchBackKey(true);
        inputMultiplexer = new InputMultiplexer();
        // The stage is added first, so the key fallback only sees keys that the stage's actors did
        // not consume.
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                // Both the Android back key and the delete key run onBack and mark the key as
                // handled.
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
                    onBack();
                    return true;
                }
                return false;
            }
        });
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    @Override
    public void hide() {
        super.hide();
        disposeResources();
        // Stage and batch disposal runs before the pane's own cleanup; the instanceof check also
        // excludes a null pane.
        if (contentPane != null && contentPane instanceof PictureScrollPane) {
            ((PictureScrollPane) contentPane).disposeAll();
        }
    }

    @Override
    public void render(float delta) {
        // The stage is null after disposeResources, so rendering stops once the screen has hidden.
        if(stage!=null){
            stage.act();
            stage.draw();
            // The footer is drawn after the stage and covers the bottom strip of stage content,
            // which is why the home button is drawn once more below.
            batch.begin();
            batch.draw(footerTexture, 0, 0, Gdx.graphics.getWidth(), footerHeight);

            // The home button is drawn again with the screen's own batch on top of the footer
            // texture, with alpha 1.
            homeButton.draw(batch,1);
            batch.end();
        }
    }

    /**
     * Opens a three-option dialog over the stage unless a screen switch is in progress; numbers 0,
     * 1 and 2 are handled as paint, report and cancel, matching the order the options are passed
     * to OptionMenu.
     */
    public void showPictureMenu(RestPicture target) {
        this.target = target;
        OptionMenu menu;
        if (!ColoringApp.isScreenSwitching()) {
            // Each option is 95% of the screen width and one thirteenth of its height, for example
            // 1026 by 147 on a 1080 by 1920 screen.
            int w = (int)(0.95f * Gdx.graphics.getWidth());
            int h = Gdx.graphics.getHeight() / 13;
            DialogOption paint = new DialogOption(Texts.get("REST_SCREEN_CHOOSE_PICTURE_DIALOG_PAINT_IT_YOURSELF"), w, h, false);
            DialogOption report = new DialogOption(Texts.get("REST_SCREEN_CHOOSE_PICTURE_DIALOG_REPORT"), w, h, false);
            DialogOption cancel = new DialogOption(Texts.get("REST_SCREEN_CHOOSE_PICTURE_DIALOG_CANCEL"), w, h, false);
            menu = new OptionMenu(true, paint, report, cancel);
            new MenuDialog(menu).show(stage);
            menu.setSelectionListener(new OptionMenu.SelectListener() {
                @Override
                public void onSelect(int number) {
                    switch (number) {
                        case 0:
                            // Paint looks up the picture's category by name. If found, the picture
                            // is fetched and, only on success, marked as needing a save and opened
                            // in a ColoringScreen; a failed fetch shows the no-internet message.
                            Category category = CategoryManager.getInstance().getCategory(BaseScreen.this.target.category);
                            if (category != null) {
                                final CategoryPicture picture = new CategoryPicture(category,BaseScreen.this.target.name);
                                picture.fetch(new ActionCallback() {
                                    @Override
                                    public void onFailure() {
                                        ColoringApp.getServices().showMessage(Texts.get("NO_INTERNET"));
                                    }


                                    @Override
                                    public void onSuccess() {
                                        ColoringScreen coloringScreen = new ColoringScreen(picture);
                                        picture.markNeedsSave();
                                        ColoringApp.switchScreen(coloringScreen);
                                    }

                                });
                            } else {
                                Gdx.app.error("editButton", "Category is null");
                            }
                            break;
                        case 1:
                            // Report first asks for confirmation; the report request is only sent
                            // when the confirm button gets a touchUp.
                            QuitDialog quitDialog = new QuitDialog(
                                    tableBackground,
                                    Assets.getSkin(),
                                    Texts.get("REST_SCREEN_REPORT_DIALOG_CONTENT"),
                                    Texts.get("REST_SCREEN_REPORT_DIALOG_LEFT_BUTTON"),
                                    Texts.get("REST_SCREEN_REPORT_DIALOG_RIGHT_BUTTON")
                            );
                            quitDialog.getConfirmButton().addListener(new ClickListener() {
                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    if(event.getType() == InputEvent.Type.touchUp){
                                        reportPending = true;
                                        // Both success and failure show the server's message
                                        // through showRestResult.
                                        ColoringApp.getAssetCache().report(BaseScreen.this.target, new RestResponseListener(ColoringApp.getAssetCache()) {
                                            @Override
                                            public void onFailure(RestResult result) {
                                                showRestResult(result);
                                            }

                                            @Override
                                            public void onSuccess(RestResult result) {
                                                showRestResult(result);
                                            }
                                        });
                                        // The dialog is removed right after the request is sent,
                                        // without waiting for the reply.
                                        quitDialog.remove();
                                    }
                                }
                            });
                            stage.unfocusAll();
                            quitDialog.show(stage);
                            break;
                        case 2:
                            //nothing to do cancel
                            break;
                    }

                }
            });
        }
    }


    @Override
    public void resume() {
    }

    /**
     * Nulling the stage is what stops render and lets repeated calls skip the stage; ProfileScreen
     * extends this to free its atlas first.
     */
    public void disposeResources() {
        if(stage!=null) {
            stage.dispose();
            stage = null;
        }
        batch.dispose();
    }

    public ScrollPane getScrollPane(){
        return contentPane;
    }

    public BaseScreen asScreen() {
        return this;
    }

    /**
     * Controls the middle row in buildLayout; returning false leaves only the top row above the
     * content.
     */
    protected boolean hasTopRow() { return true; }
    protected abstract MainScreenTopRow.ActiveButton getTopButton();
    protected abstract MiddleScreenTopRow.ActiveButton getMiddleButton();

    /**
     * Default for the back and delete keys: return to the screen that ColoringApp restores.
     */
    protected void onBack() {
        ColoringApp.restoreScreen();
    }

    protected void buildLayout() {
        rootTable = new Table();



        // Rows are one twelfth of the screen height, with a quarter of that below and a sixth
        // above each; at 1920 high that is 160, 40 and about 26.7.
        float rowHeight = Gdx.graphics.getHeight() / 12;

        Table headerTable = new Table();
        headerTable.setFillParent(true);
        headerTable.add(new MainScreenTopRow(getTopButton())).height(rowHeight).padBottom(rowHeight / 4).padTop(rowHeight / 6).row();
        if (hasTopRow()) {
            headerTable.add(new MiddleScreenTopRow(getMiddleButton())).height(rowHeight).padBottom(rowHeight / 4).padTop(rowHeight / 6).row();
        }
        // createContent is the subclass hook; it must also set contentPane, which addHomeButton
        // reads next.
        Actor content = createContent();
        // The content cell fills and expands, so it takes whatever height the rows leave.
        headerTable.add(content).fill().expand();
        headerTable.setBackground(new TextureRegionDrawable(new TextureRegion(tableBackground)));

        stage.addActor(headerTable);
    }

    protected abstract Actor createContent();

    /**
     * Finds one font scale at which every string fits firstColWidth: each string is measured at
     * scale 1, the smallest width ratio wins, and the result is capped at 30. Widths of 200 and
     * 400 with a 300 column give 1.5 and 0.75, so the scale becomes 0.75, while an empty array
     * leaves 30. The scale is set on the skin's default-font object, so it applies wherever that
     * font object is drawn.
     */
    public void applyFontScale(Array<String> itemArray, float firstColWidth) {
        float fontScale = 30;
        BitmapFont defaultFont = Assets.getSkin().getFont("default-font");
        for (String readingString : itemArray) {
            GlyphLayout layout = new GlyphLayout();
            // Reset before measuring, since the font may still carry a scale from an earlier call.
            defaultFont.getData().setScale(1);
            layout.setText(defaultFont, readingString);
            fontScale = Math.min(computeScale(layout.width, firstColWidth), fontScale);
        }
        defaultFont.getData().setScale(fontScale);
    }

    @Override
    public void show() {
        super.show();
        // Input setup is repeated here because another screen may have installed its own processor
        // since this one was built.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setInputProcessor(inputMultiplexer);
        ColoringApp.getServices().onScreenShown();
        Analytics.logScreen(getScreenName());
    }

    /**
     * Two exact server messages map to localized texts, and any other message is shown to the user
     * as received. Each message is logged, and the unmatched ones are logged twice.
     */
    public void showRestResult(RestResult result) {
        Gdx.app.log("RestResult", result.message);
        if (result.message.contentEquals("Name was changed")) {
            ColoringApp.getServices().showMessage(Texts.get("USER_PROFILE_REST_RESULT_NAME_WAS_CHANGED"));
        } else if (result.message.contentEquals("Service crash")) {
            ColoringApp.getServices().showMessage(Texts.get("USER_PROFILE_REST_RESULT_SERVICE_CRASHED"));
        } else {
            Gdx.app.log("RestResult", result.message);
            ColoringApp.getServices().showMessage(result.message);
        }
    }
}
