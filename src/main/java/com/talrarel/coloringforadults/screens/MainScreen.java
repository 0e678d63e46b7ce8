/*
 * Builds and runs the app's main menu. show creates a Stage and fills a vertical ScrollPane with
 * the daily bonus tile, category thumbnails and an optional promo banner. It then adds a
 * three-button bottom bar and routes input through a multiplexer whose fallback handler owns the
 * back key. render acts and draws the stage each frame and polls the unlock overlay for a pending
 * reward, while hide disposes the stage and every lazy button collected in resources. The daily
 * bonus flow leaves through DailyBonusClickListener and the inner DailyPictureProvider and comes
 * back through showPictureChoiceDialog.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputEvent.Type;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton.ImageButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import java.util.ArrayList;
import java.util.Random;

import app.core.ColorPalette;
import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.ScreenRefs;
import app.core2.Texts;
import app.colorpicker.DailyBonusButton;
import app.colorpicker.DialogOption;
import app.colorpicker.LabeledImagePanel;
import app.colorpicker.LazyImageButton;
import app.colorpicker.LazyLoadedImage;
import app.colorpicker.LoadingOverlay;
import app.colorpicker.MenuDialog;
import app.colorpicker.OptionMenu;
import app.colorpicker.QuitDialog;
import app.colorpicker.FitTextLabel;
import app.painting.CategoryPicture;
import app.painting.PromoDownloader;
import app.purchase.UnlockBonusDialog;
import app.purchase.UnlockProgress;
import app.screens.CategoryScreen;
import app.screens.ColoringScreen;
import app.screens.PurchaseDialog;
import network.HttpCallback;
import network.HttpService;
import network.NetUtils;
import app.util.DisposableBag;
import daily.ColorizeTracker;
import daily.DailyBonusState;
import app.bridge.ActionCallback;
import app.bridge.Analytics;

import com.galratec.framework.coloring.dynamicCategories.Category;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;

/**
 * Main screen of the application. Displays buttons for all available painting categories.
 */
public class MainScreen extends ScreenAdapter {
    private boolean active;
    Table contentTable;
    Image scrollKnobImage;
    Stage stage;
    Texture background;
    Texture bottomBarTexture;
    Texture knobTexture;
    /**
     * Set in show to a tenth of the screen height before buildBottomBar reads it; integer division
     * drops the fraction, e.g. 1920 gives 192.
     */
    float bottomBarHeight;
    Texture headerTexture;
    Label statusLabel;
    Label hintLabel;
    Image decorImage;
    /**
     * Created in buildLibraryTable before any tile, since every tile is linked to it.
     */
    private ScrollPane scrollPane;
    /**
     * Null when no promo tile was built; suspendRendering may remove it later.
     */
    Actor promoActor;
    /**
     * Last purchase dialog opened from the premium button; while it is visible the back key hides
     * and removes it instead of offering to quit.
     */
    private PurchaseDialog purchasePopup;
    /**
     * Height of the daily bonus row, half a tile side.
     */
    private float rowHeight;
    private DailyBonusButton dailyBonusButton;
    private LabeledImagePanel premiumButton;
    /**
     * The stage comes first and the back-key adapter second, so scene2d actors see each event
     * before the adapter.
     */
    InputMultiplexer inputMultiplexer;
    /**
     * Eight tile colours; tiles cycle through them with colorIndex % palette.length, so the ninth
     * tile reuses the first colour.
     */
    Color[] palette = {new Color(395557887), new Color(-1916516353), new Color(-89313025), new Color(-244299009),
            new Color(-430219265), new Color(-363421953), new Color(2001516543), new Color(844872191)};
    /**
     * Collects every lazy button made by the create helpers so disposeAll can release them
     * together with the stage.
     */
    DisposableBag resources = new DisposableBag();

    /**
     * Needs stage and bottomBarHeight set first, as show does. The bar image spans the screen
     * width at full bar height, and the button table takes 95% of it times 0.8. With a 192 px bar,
     * the table is about 145.9 px tall, sits about 7.3 px above the bottom edge and holds buttons
     * about 127.7 px high.
     */
    private void buildBottomBar() {
        Actor bottomBarBackground = new Image(this.bottomBarTexture);
        bottomBarBackground.setSize(Gdx.graphics.getWidth(), this.bottomBarHeight);
        float bottomBarDrawableHeight = this.bottomBarHeight * 0.95F;
        this.stage.addActor(bottomBarBackground);
        // Five percent of the screen width; each button gets half of it as left and right padding.
        float margin = Gdx.graphics.getWidth() * 0.05F;
        Table bottomBarTable = new Table();
        bottomBarTable.setSize(Gdx.graphics.getWidth(), bottomBarDrawableHeight * 0.8F);
        bottomBarTable.setPosition(0.0F, bottomBarDrawableHeight * 0.04F);
        ArrayList<FitTextLabel> labels = new ArrayList<>();
        float buttonSize = bottomBarDrawableHeight * 0.7F;
        LabeledImagePanel rateButton = new LabeledImagePanel(Assets.getRateMeIcon(), Texts.get("MAIN_MENU_BOTTOM_BAR_RATE"), ColorPalette.darkGray, Gdx.graphics.getWidth() * 0.3F, buttonSize, 0.7F, 0.12F);
        labels.add(rateButton.getLabel());
        rateButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                // The event type is checked, so only the release of a tap opens the rating page;
                // the like and premium buttons use the same check.
                if (event.getType() == Type.touchUp) {
                    ColoringApp.getServices().rateApp();
                }

            }
        });
        bottomBarTable.add(rateButton).padRight(margin * 0.5F).padLeft(margin * 0.5F);
        LabeledImagePanel likeButton = new LabeledImagePanel(Assets.getLikeItIcon(), Texts.get("MAIN_MENU_BOTTOM_BAR_LIKE_IT"), ColorPalette.darkGray, Gdx.graphics.getWidth() * 0.3F, buttonSize, 0.7F, 0.12F);
        labels.add(likeButton.getLabel());
        likeButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == Type.touchUp) {
                    Analytics.logSocial("facebook", "app");
                    ColoringApp.getServices().openLikePage();
                }

            }
        });
        bottomBarTable.add(likeButton).padRight(margin * 0.5F).padLeft(margin * 0.5F);
        this.premiumButton = new LabeledImagePanel(Assets.getRemoveAdsIcon(), Texts.get("MAIN_MENU_BOTTOM_BAR_PREMIUM"), ColorPalette.darkGray, Gdx.graphics.getWidth() * 0.3F, buttonSize, 0.7F, 0.12F);
        labels.add(this.premiumButton.getLabel());
        this.premiumButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == Type.touchUp) {
                    // Without a purchase service the tap only logs an error; otherwise a new
                    // PurchaseDialog goes on top of the stage and is kept in purchasePopup for the
                    // back key.
                    if (ColoringApp.getServices().isPurchaseAvailable()) {
                        ColoringApp.getServices().onNavigate();
                        MainScreen.this.purchasePopup = new PurchaseDialog();
                        MainScreen.this.stage.addActor(MainScreen.this.purchasePopup);
                        MainScreen.this.purchasePopup.toFront();
                    } else {
                        ScreenRefs.services.logError("No access to purchase manager");
                    }
                }

            }
        });
        bottomBarTable.add(this.premiumButton).padRight(margin * 0.5F).padLeft(margin * 0.5F);
        this.stage.addActor(bottomBarTable);
        // Receives the three button labels together, once all of them exist.
        FitTextLabel.equalizeList(labels);
        bottomBarTable.padLeft(Gdx.graphics.getWidth() * 0.1F);
        bottomBarTable.padRight(Gdx.graphics.getWidth() * 0.1F);

        // expand gives the three cells equal shares of the width left after the 10% side paddings.
        for (Cell cell : bottomBarTable.getCells()) {
            cell.expand();
        }

        this.stage.addActor(bottomBarTable);
    }

    /**
     * Returns cellWidth/labelWidth, or 1 when that ratio is not positive; with labelWidth = 0 and
     * cellWidth > 0 the result is infinity, which callers' min() then ignores.
     */
    private float scaleRatio(float labelWidth, float cellWidth) {
        float ratio = cellWidth / labelWidth;
        return ratio > 0.0F ? ratio : 1.0F;
    }

    /**
     * Wraps the whole texture with 120-pixel borders on all four sides, so the corners keep their
     * size and only the middle stretches when the frame is scaled to a button.
     */
    private NinePatch makeNinePatch(Texture btnTexture) {
        int width = btnTexture.getWidth();
        int height = btnTexture.getHeight();
        return new NinePatch(new TextureRegion(btnTexture, 0, 0, width, height), 120, 120, 120, 120);
    }

    /**
     * The up and down images share one drawable; only the frame behind it changes, to the pressed
     * frame while held and otherwise to the ad frame or the normal frame depending on adFrame.
     */
    private ImageButtonStyle makeButtonStyle(TextureRegion region, boolean adFrame) {
        Image img = new Image(region);
        ImageButtonStyle buttonStyle = new ImageButtonStyle();
        buttonStyle.imageUp = img.getDrawable();
        buttonStyle.imageDown = img.getDrawable();
        buttonStyle.down = new NinePatchDrawable(this.makeNinePatch(Assets.getFramePressedTexture()));
        buttonStyle.up = new NinePatchDrawable(this.makeNinePatch(adFrame ? Assets.getAdFrameTexture() : Assets.getFrameTexture()));
        return buttonStyle;
    }

    private void loadKnobTexture() {
        this.knobTexture = Assets.getScrollKnobTexture();
        this.scrollKnobImage = new Image(this.knobTexture);
    }

    /**
     * Tile for one entry of the all-categories list. A tap opens its CategoryScreen only when the
     * category reports isBundled; otherwise the tap does nothing here.
     */
    private Actor createCategoryButton(FileHandle thumbnail, Category category, float btnWidth, float btnHeight, Color btnColor) {
        LazyLoadedImage btn = new LazyLoadedImage(thumbnail, category, btnWidth, btnHeight, btnColor);
        btn.setScrollPane(this.scrollPane);
        this.resources.add(btn);
        btn.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == Type.touchUp && category.isBundled()) {
                    ColoringApp.getServices().onNavigate();
                    ColoringApp.switchScreen(new CategoryScreen(category));
                }

            }
        });
        return btn;
    }

    private DailyBonusButton createDailyBonusButton(FileHandle stub, float width, float height, Color color) {
        DailyBonusButton dailyBonusButton = new DailyBonusButton(width, height, Gdx.graphics.getWidth() * 0.005F, color);
        // Linking to scrollPane means buildLibraryTable must create the pane before any tile;
        // adding to resources lets disposeAll release the tile.
        dailyBonusButton.setScrollPane(this.scrollPane);
        this.resources.add(dailyBonusButton);
        return dailyBonusButton;
    }

    private LazyImageButton createPictureButton(float width, float height, Color color) {
        // Same wiring as the other tiles; the caller supplies thumbnail and category later through
        // setup.
        LazyImageButton btn = new LazyImageButton(width, height, color);
        btn.setScrollPane(this.scrollPane);
        this.resources.add(btn);
        return btn;
    }

    /**
     * Returns null when self-promotion is hidden or the downloader has no banner texture, and
     * buildLibraryTable then adds no promo row. Otherwise the result is a group holding the banner
     * button that fills the cell and a title label in its top quarter.
     */
    private Actor createPromoButton(float width, float height) {
        if (ScreenRefs.screenshots.isSelfPromoVisible()) {
            final PromoDownloader downloader = new PromoDownloader();
            final Texture banner = downloader.getBanner();
            if (banner != null) {
                TextureAtlas.AtlasRegion bannerRegion = new TextureAtlas.AtlasRegion(banner, 0, 0, banner.getWidth(), banner.getHeight());
                ImageButtonStyle buttonStyle = this.makeButtonStyle(bannerRegion, true);
                final ImageButton btnBanner = new ImageButton(buttonStyle);
                btnBanner.setColor(Color.WHITE);
                btnBanner.setSize(width, height);
                float bannerHeight = height * 0.6F;
                // Keeps the banner's aspect ratio at 60% of the cell height: a 400 x 200 banner in
                // a 486 px cell becomes 291.6 px high and 583.2 px wide.
                float bannerWidth = btnBanner.getStyle().imageUp.getMinWidth() * bannerHeight / btnBanner.getStyle().imageUp.getMinHeight();
                btnBanner.getStyle().imageUp.setMinHeight(bannerHeight);
                btnBanner.getStyle().imageUp.setMinWidth(bannerWidth);
                // The pressed state shows the same resized drawable as the released one.
                btnBanner.getStyle().imageDown = btnBanner.getStyle().imageUp;
                String text = ScreenRefs.screenshots.getPromoButtonText();
                float labelHeight = height / 4.0F;
                FitTextLabel title = new FitTextLabel(text, Color.BLACK, ColoringApp.getInstance().fonts.getFont());
                title.setSize(width, labelHeight);
                title.setPosition(0.0F, height - labelHeight);
                Group group = new Group();
                group.setSize(width, height);
                group.addActor(btnBanner);
                group.addActor(title);
                group.addListener(new ClickListener() {
                    public void clicked(InputEvent event, float x, float y) {
                        if (event.getType() == Type.touchUp) {
                            // The downloader's package name is passed to openLink for the promoted
                            // app.
                            ColoringApp.getServices().openLink(downloader.getPackageName());
                            Analytics.logDebug("gst.self_prom_button_clicked", "promotion");
                        }

                    }
                });
                return group;
            }
        }

        return null;
    }

    /**
     * Sets the shared font's scale so the widest label fits cellWidth, with a cap of 30. Each
     * label is measured at scale 1. With cellWidth 437.4, labels 200 and 500 px wide give ratios
     * 2.187 and 0.875, and the font ends at 0.875. An empty list leaves the scale at 30.
     */
    private void fitFontScale(float cellWidth, Iterable<String> labels) {
        BitmapFont font = ColoringApp.getInstance().fonts.getFont();
        float fontScale = 30.0F;

        for (String label : labels) {
            GlyphLayout layout = new GlyphLayout();
            // Reset before measuring, because the font may still hold a scale from an earlier
            // call.
            font.getData().setScale(1.0F);
            layout.setText(font, label);
            fontScale = Math.min(this.scaleRatio(layout.width, cellWidth), fontScale);
        }

        font.getData().setScale(fontScale);
    }

    /**
     * Builds the scrolling library: a two-column table inside a vertically scrolling pane, below a
     * row of category buttons and over the wallpaper. Requires stage, background and
     * scrollKnobImage, which show sets beforehand.
     */
    private void buildLibraryTable() {
        this.contentTable = new Table();
        ScrollPaneStyle scrollPaneStyle = new ScrollPaneStyle();
        scrollPaneStyle.vScrollKnob = this.scrollKnobImage.getDrawable();
        this.scrollPane = new ScrollPane(this.contentTable, scrollPaneStyle);
        // The vertical bar stays visible on the right, beside the content rather than over it, and
        // only vertical scrolling is allowed.
        this.scrollPane.setFadeScrollBars(false);
        this.scrollPane.setScrollbarsOnTop(false);
        this.scrollPane.setScrollBarPositions(false, true);
        this.scrollPane.setScrollingDisabled(true, false);
        float viewAspect = (float)Gdx.graphics.getWidth() / (float)Gdx.graphics.getHeight();
        // Narrow screens get slightly larger tiles. On 1080 x 1920 the aspect is 0.5625, so tiles
        // are 486 px. The 108 px left over splits into three 36 px margins, wideWidth is 1008 px
        // and the daily row is 243 px high.
        float relButtonSize = viewAspect < 0.6F ? 0.45F : 0.4F;
        float btnSize = Gdx.graphics.getWidth() * relButtonSize;
        float screenSide = Gdx.graphics.getWidth();
        float buttonSpace = screenSide - 2.0F * btnSize;
        float margin = buttonSpace / 3.0F;
        CategoryManager categoryManager = CategoryManager.getInstance();
        this.rowHeight = btnSize * 0.5F;
        int colorIndex = 0;
        DailyBonusState dailyBonusState = ColorizeTracker.getInstance().getDailyBonus();
        // The state is refreshed before isOpened is read below.
        dailyBonusState.refresh();
        FileHandle dailyThumbHandle = Gdx.files.internal("gfx/daily/thumb.png");
        // width of a cell spanning both columns
        float wideWidth = 2.0F * btnSize + margin;
        this.dailyBonusButton = this.createDailyBonusButton(dailyThumbHandle, wideWidth, this.rowHeight, this.palette[colorIndex]);
        this.dailyBonusButton.setPosition(btnSize + margin, 0.0F);
        // The daily bonus tile spans both columns in a row of its own, with a margin below it.
        this.contentTable.add(this.dailyBonusButton).height(this.rowHeight).width(wideWidth).pad(0.0F, 0.0F, margin, 0.0F).colspan(2);
        this.contentTable.row();
        if (dailyBonusState.isOpened()) {
            this.dailyBonusButton.showOpened();
        }

        this.attachDailyBonusListener(this.dailyBonusButton, dailyBonusState);
        ArrayList<Category> loadedCategories = new ArrayList<>();

        // Copied into a list so it can be indexed for the random pick and walked again.
        for (Category category : (Iterable<Category>) categoryManager.getLoadedCategories()) {
            loadedCategories.add(category);
        }

        this.contentTable.row();
        // Picks one loaded category at random to lead the grid; it shows up again in its normal
        // place in the loop below. With no loaded categories the index is 0 and no lead tile is
        // added.
        int galleryButtonPosition = loadedCategories.isEmpty() ? 0 : (new Random()).nextInt(loadedCategories.size());
        if (loadedCategories.size() != 0) {
            LazyImageButton thumbnailBtn = this.createPictureButton(btnSize, btnSize, this.palette[colorIndex]);
            Category loadedCategory = loadedCategories.get(galleryButtonPosition);
            thumbnailBtn.setup(loadedCategory.getThumbnailFile(), loadedCategory);
            this.attachPictureListener(thumbnailBtn, loadedCategory);
            this.contentTable.add(thumbnailBtn).height(btnSize).width(btnSize).pad(0.0F, margin, margin, 0.0F);
            // colorIndex now counts the left cell just filled, so the loop below puts its next
            // tile on the right.
            ++colorIndex;
        }

        // Two-column fill driven by colorIndex parity. After the increment, an even value goes
        // right, with margins on both sides, and ends the row, while an odd value starts a row on
        // the left. With a random lead and three loaded categories the indices run 1 left, 2
        // right, 3 left, 4 right.
        for (Category loadedCategory : loadedCategories) {
            LazyImageButton thumbnailBtn = this.createPictureButton(btnSize, btnSize, this.palette[colorIndex % this.palette.length]);
            thumbnailBtn.setup(loadedCategory.getThumbnailFile(), loadedCategory);
            this.attachPictureListener(thumbnailBtn, loadedCategory);
            ++colorIndex;
            if (colorIndex % 2 == 0) {
                this.contentTable.add(thumbnailBtn).height(btnSize).width(btnSize).pad(0.0F, margin, margin, margin).row();
            } else {
                this.contentTable.add(thumbnailBtn).height(btnSize).width(btnSize).pad(0.0F, margin, margin, 0.0F);
            }
        }

        // colorIndex the last category gets; odd means it sits alone in the left column
        int lastIndex = colorIndex + categoryManager.size();
        // Continues the same grid. With colorIndex at 4 and three categories, lastIndex is 7: 5
        // goes left, 6 goes right and ends the row, and 7 matches lastIndex and becomes a tile
        // across both columns rather than a half-empty row.
        for (Category category : (Iterable<Category>) categoryManager.getCategories()) {
            Actor categoryBtn = this.createCategoryButton(category.getThumbnailFile(), category, btnSize, btnSize, this.palette[colorIndex % this.palette.length]);
            ++colorIndex;
            if (colorIndex % 2 == 0) {
                this.contentTable.add(categoryBtn).height(btnSize).width(btnSize).pad(0.0F, margin, margin, margin).row();
            } else if (colorIndex == lastIndex) {
                // A second, wide button for the same category is placed instead of categoryBtn.
                Actor wideCategoryBtn = this.createCategoryButton(category.getThumbnailFile(), category, wideWidth, btnSize, this.palette[colorIndex % this.palette.length]);
                this.contentTable.add(wideCategoryBtn).height(btnSize).width(wideWidth).pad(0.0F, 0.0F, margin, 0.0F).colspan(2).row();
            } else {
                this.contentTable.add(categoryBtn).height(btnSize).width(btnSize).pad(0.0F, margin, margin, 0.0F);
            }
        }

        // The promo row appears only when promotion is enabled and createPromoButton returned a
        // group.
        if (!ColoringApp.getEventHandler().isPromoDisabled()) {
            this.promoActor = this.createPromoButton(wideWidth, btnSize);
            if (this.promoActor != null) {
                this.contentTable.row();
                this.contentTable.add(this.promoActor).height(btnSize).width(wideWidth).center().colspan(2).pad(0.0F, 0.0F, margin, 0.0F).row();
            }
        }

        // Spacer rows leave blank space below the last tile, a sixth and then half a tile high.
        this.contentTable.add().height(btnSize / 6.0F).center().row();
        // Scales the shared font so every category name fits within 90% of a tile width.
        this.fitFontScale(btnSize * 0.9F, categoryManager.getCategoryNames());
        this.contentTable.add().height(btnSize / 2.0F).center().row();
        MainScreenTopRow catButtonsRow = new MainScreenTopRow(MainScreenTopRow.ActiveButton.LIBRARY);
        // Integer division, so the row height is truncated to whole pixels.
        float categoryRowHeight = Gdx.graphics.getHeight() / 12;
        // The top row sits one row height plus a sixth below the top edge, and the pane fills from
        // the bottom up to a quarter row below it. At 1920 px high the row is 160 px, its bottom
        // is at about 1733.3 and the pane is about 1693.3 px tall.
        float categoryTop = Gdx.graphics.getHeight() - categoryRowHeight - categoryRowHeight / 6.0F;
        catButtonsRow.setBounds(0.0F, categoryTop, Gdx.graphics.getWidth(), categoryRowHeight);
        this.scrollPane.setPosition(0.0F, 0.0F);
        this.scrollPane.setBounds(0.0F, 0.0F, Gdx.graphics.getWidth(), categoryTop - categoryRowHeight / 4.0F);
        Image backImage = new Image(new TextureRegion(this.background));
        backImage.setFillParent(true);
        // Added back to front: wallpaper, then the top row, then the scroll pane.
        this.stage.addActor(backImage);
        this.stage.addActor(catButtonsRow);
        this.stage.addActor(this.scrollPane);
    }

    /**
     * Shows UnlockBonusDialog for the overlay's reward category; the category comes from the
     * overlay, and nothing is shown when the manager cannot find it. The empty result override
     * adds no action to the dialog's buttons.
     */
    private void showCategoryDialog(String string) {
        UnlockProgress overlay = ColoringApp.getInstance().getOverlay();
        Category category = CategoryManager.getInstance().getCategory(overlay.getRewardCategory());
        if (category != null) {
            Dialog dialog = new UnlockBonusDialog(Assets.getSkin(), category) {
                @Override
                protected void result(Object object) {
                }
            };
            // Clears stage focus so keyboard and scroll focus do not stay on actors behind the
            // dialog.
            this.stage.unfocusAll();
            dialog.show(this.stage);
        }

    }

    @Override
    public void hide() {
        super.hide();
        // Leaving the screen disposes its stage and collected buttons; show builds everything anew
        // on the next display.
        this.disposeAll();
    }

    @Override
    public void render(float delta) {
        // Acting and drawing come first, so a dialog added below is first drawn on the next frame.
        this.stage.act();
        this.stage.draw();
        if (ScreenRefs.screenshots.isActive()) {
            UnlockProgress overlay = ColoringApp.getInstance().getOverlay();
            // Clearing the flag right after showing keeps the dialog from opening again each
            // frame. Once the overlay is no longer enabled, its countdown, hint and decoration
            // actors leave the stage.
            if (overlay.isRewardPending()) {
                this.showCategoryDialog(overlay.getRewardCategory());
                overlay.setRewardPending(false);
                if (!overlay.isEnabled()) {
                    if (this.statusLabel != null) {
                        this.statusLabel.remove();
                    }

                    if (this.hintLabel != null) {
                        this.hintLabel.remove();
                    }

                    if (this.decorImage != null) {
                        this.decorImage.remove();
                    }
                }
            }

            // The countdown text is refreshed every frame, with continuous rendering switched on
            // so it keeps ticking.
            if (this.statusLabel != null) {
                this.statusLabel.setText(ColoringApp.getInstance().getOverlay().getRemainingTimeText());
                Gdx.graphics.setContinuousRendering(true);
            }
        }

    }

    public void suspendRendering() {
        // Removes the promo tile once promotion is disabled, and asks for one more frame so the
        // change is drawn even when continuous rendering is off.
        if (ColoringApp.getEventHandler().isPromoDisabled() && this.promoActor != null) {
            this.promoActor.remove();
        }

        Gdx.graphics.requestRendering();
    }

    public void disposeAll() {
        // Disposes the stage and then every button in resources; hide calls this.
        this.stage.dispose();
        this.resources.dispose();
    }

    public void show() {
        // Order matters: textures and the knob image first, then the stage, the library table and,
        // after bottomBarHeight is computed, the bottom bar.
        ColoringApp.getServices().onScreenShown();
        this.headerTexture = Assets.getDefaultTexture();
        this.bottomBarTexture = Assets.getBarTexture();
        this.loadKnobTexture();
        this.background = Assets.getWallpaperTexture();
        this.stage = new Stage(new ScreenViewport());
        this.buildLibraryTable();
        this.bottomBarHeight = Gdx.graphics.getHeight() / 10;
        this.buildBottomBar();
        // The free unlock's countdown, just above the bottom bar; render keeps its text current.
        if (ScreenRefs.screenshots.isActive() && ColoringApp.getInstance().getOverlay().isEnabled()) {
            this.statusLabel = new Label(ColoringApp.getInstance().getOverlay().getRemainingTimeText(), Assets.getSkin());
            this.statusLabel.setPosition(Gdx.graphics.getWidth() * 0.05F, this.bottomBarHeight);
            this.stage.addActor(this.statusLabel);
        }
        // Lets the Android back key reach the input processors instead of closing the app
        // directly.
        Gdx.input.setCatchBackKey(true);
        this.inputMultiplexer = new InputMultiplexer();
        this.inputMultiplexer.addProcessor(this.stage);
        this.inputMultiplexer.addProcessor(new InputAdapter() {
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK) {
                    // Back first closes an open purchase dialog; only when none is showing does it
                    // offer the quit dialog, whose confirm button exits the app on release.
                    if (MainScreen.this.purchasePopup != null && MainScreen.this.purchasePopup.isVisible()) {
                        MainScreen.this.purchasePopup.setVisible(false);
                        MainScreen.this.purchasePopup.remove();
                        Analytics.logPurchaseClosed();
                    } else {
                        QuitDialog quitDialog = new QuitDialog(MainScreen.this.background, Assets.getSkin(), Texts.get("MAIN_MENU_QUIT_DIALOG_CONTENT_TEXT"), Texts.get("MAIN_MENU_QUIT_DIALOG_LEFT_BUTTON"), Texts.get("MAIN_MENU_QUIT_DIALOG_RIGHT_BUTTON"));
                        quitDialog.getConfirmButton().addListener(new ClickListener() {
                            public void clicked(InputEvent event, float x, float y) {
                                if (event.getType() == Type.touchUp) {
                                    Gdx.app.exit();
                                }

                            }
                        });
                        MainScreen.this.stage.unfocusAll();
                        quitDialog.show(MainScreen.this.stage);
                    }
                }

                // Returns true for every key-down, BACK or not.
                return true;
            }
        });
        Gdx.input.setInputProcessor(this.inputMultiplexer);
        Analytics.logScreen("MainScreen");
        this.active = false;
        Gdx.graphics.setContinuousRendering(true);
    }

    public void attachDailyBonusListener(DailyBonusButton dailyBonusButton, DailyBonusState state) {
        // Tap handling lives in DailyBonusClickListener, which keeps this screen, the state and
        // the button for the download result tasks.
        dailyBonusButton.addListener(new DailyBonusClickListener(this, state, dailyBonusButton));
    }

    public void attachPictureListener(LazyImageButton thumbnailBtn, Category category) {
        // On release, shows a loading overlay and asks the category to load. Success posts the
        // switch to its CategoryScreen, while failure posts removal of the overlay and shows the
        // NO_INTERNET message straight away.
        thumbnailBtn.addListener(new ClickListener() {
            private void openCategory() {
                // Posting runs the switch on the rendering thread at the start of a frame,
                // whatever thread load reports on.
                Gdx.app.postRunnable(new Runnable() {
                    public void run() {
                        ColoringApp.getServices().onNavigate();
                        ColoringApp.switchScreen(new CategoryScreen(category));
                    }
                });
            }

            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == Type.touchUp) {
                    final LoadingOverlay overlay = new LoadingOverlay(false);
                    MainScreen.this.stage.addActor(overlay);
                    category.load(new ActionCallback() {
                        public void onFailure() {
                            Gdx.app.postRunnable(new Runnable() {
                                public void run() {
                                    overlay.remove();
                                }
                            });
                            ColoringApp.getServices().showMessage(Texts.get("NO_INTERNET"));
                        }

                        public void onSuccess() {
                            openCategory();
                        }
                    });
                }

            }
        });
    }

    void showPictureChoiceDialog(final CategoryPicture dailyBonusPicture, final LoadingOverlay overlay, final Category dailyBonusCategory) {
        // Offers five choices for a daily picture that already has local work, after removing the
        // tap's loading overlay. Option rows are 95% of the screen width and a thirteenth of its
        // height, e.g. 1026 x 147 px on 1080 x 1920.
        overlay.remove();
        int width = (int)(Gdx.graphics.getWidth() * 0.95F);
        int height = Gdx.graphics.getHeight() / 13;
        DialogOption openOption = new DialogOption(Texts.get("CHOOSE_PICTURE_DIALOG_OPEN"), width, height, false);
        DialogOption duplicateOption = new DialogOption(Texts.get("CHOOSE_PICTURE_DIALOG_DUPLICATE"), width, height, false);
        DialogOption startNewOption = new DialogOption(Texts.get("CHOOSE_PICTURE_DIALOG_START_NEW"), width, height, false);
        DialogOption showDuplicatesOption = new DialogOption(Texts.get("CHOOSE_PICTURE_DIALOG_SHOW_DUPLICATES"), width, height, false);
        DialogOption cancelOption = new DialogOption(Texts.get("CHOOSE_PICTURE_DIALOG_CANCEL"), width, height, false);
        DialogOption[] options = new DialogOption[]{openOption, duplicateOption, startNewOption, showDuplicatesOption, cancelOption};
        final OptionMenu menu = new OptionMenu(true, options);
        (new MenuDialog(menu)).show(this.stage);
        menu.setSelectionListener(new OptionMenu.SelectListener() {
            public void onSelect(int i) {
                // The index follows the options array. 0 opens the picture as is, while 2 first
                // calls renameWithTimestamp and 1 first calls saveWithTimestamp before opening it.
                // 3 opens the gallery for this picture's name and category, and 4 or any other
                // index only closes the menu.
                switch(i) {
                case 0:
                case 2:
                    if (i == 2) {
                        dailyBonusPicture.renameWithTimestamp();
                    }

                    ColoringApp.switchScreen(new ColoringScreen(dailyBonusPicture));
                    break;
                case 1:
                    dailyBonusPicture.saveWithTimestamp();
                    ColoringApp.switchScreen(new ColoringScreen(dailyBonusPicture));
                    break;
                case 3:
                    ColoringApp.switchScreen(new GalleryScreen(dailyBonusPicture.getName(), dailyBonusCategory.getName()));
                    break;
                default:
                    menu.remove();
                    return;
                }

                menu.remove();
            }
        });
    }

    /**
     * Daily bonus picture that is downloaded on demand and cached in its file.
     */
    class DailyPictureProvider extends CategoryPicture {
        public DailyPictureProvider(Category category, String pictureId) {
            super(category, pictureId);
        }

        @Override
        public void fetch(final ActionCallback callback) {
            // A picture file already on disk succeeds at once, on the calling thread, with no
            // network use. Otherwise, when HTTP is available, the PNG named after the picture is
            // downloaded and written to its file before success is reported. An unavailable
            // service or a failed request reports failure.
            if (picFile.exists()) {
                callback.onSuccess();
            } else if (HttpService.isAvailable()) {
                HttpService.getInstance().get("http://images.coloring.example/AdultDaily/" + name + ".png", new HttpCallback() {
                    @Override
                    public void onResponse(Net.HttpResponse response) {
                        NetUtils.saveResponse(response, DailyPictureProvider.this.getPicFile());
                        callback.onSuccess();
                    }

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }
                });
            } else {
                callback.onFailure();
            }
        }
    }

}
