/*
 * Shows a snapshot of a picture in a ColoringCanvas and lets the user apply filters to it, share
 * it, or send it to the inspiration feed. Filter icons call canvas.applyFilter and keep a single
 * icon highlighted. Share buttons take a fresh canvas snapshot, pad it into a frame with a logo
 * and badge images, and hand the frame to a ShareTarget. The inspired button writes the snapshot
 * as a PNG and uploads it through the platform services. The canvas, the stage and the share icon
 * atlas are collected in one DisposableBag that hide releases. The close button and any key press
 * both run onClose.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Scaling;

import app.colorpicker.LabeledImage;
import app.colorpicker.FitTextLabel;
import app.core.ColorPalette;
import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.ColoringCanvas;
import app.core2.ScreenRefs;
import app.core2.Texts;
import app.graphics.GlRenderer;
import app.painting.CategoryPicture;
import app.rest.RestPicture;
import app.util.DisposableBag;
import app.bridge.ShareTargetProvider;

public class ShareScreen extends ScreenAdapter {

    Stage stage;
    /**
     * Holds the canvas, the stage and the share icon atlas, so that one dispose call in hide frees
     * all three.
     */
    DisposableBag resources = new DisposableBag();
    private final CategoryPicture project;
    private final Runnable onClose;
    private final ColoringCanvas canvas;
    /**
     * Comes from Assets and is never placed in resources, so hide does not dispose it.
     */
    TextureAtlas atlas;

    public ShareScreen(CategoryPicture project, Runnable onClose, Pixmap snapshot) {
        this.project = project;
        this.onClose = onClose;
        // The canvas goes into resources right away, so it is released together with the stage in
        // hide.
        canvas = new ColoringCanvas(snapshot);
        resources.add(canvas);
        atlas = Assets.getFiltersAtlas();
    }

    /**
     * Adds one filter icon to the table. Its drawable has a minimum size of iconSide, but the cell
     * is half that size with an eighth of iconSide as padding on each side. With an iconSide of
     * 135, the cell is 67x67 with 16 px on each side, because of integer division.
     */
    private void addIconCell(final Table table, int iconSide, final TextureAtlas.AtlasRegion region, boolean select) {
        TextureRegionDrawable drawable = new TextureRegionDrawable(region);
        drawable.setMinWidth(iconSide);
        drawable.setMinHeight(iconSide);
        final Image image = new Image(drawable, Scaling.fit, Align.center);

        image.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectFilter(region.name);
                // Whitens every cell of this table before greening the clicked icon, so exactly
                // one filter icon looks selected.
                for (Cell c : table.getCells()) {
                    c.getActor().setColor(Color.WHITE);
                }
                image.setColor(Color.GREEN);
            }
        });

        Cell<Image> cell = table.add(image);
        cell.width(iconSide/2).height(iconSide/2).padRight(iconSide/8).padLeft(iconSide/8);
        if (select) {
            image.setColor(Color.GREEN);
        } else {
            image.setColor(Color.WHITE);
        }
    }

    private void selectFilter(String filterName) {
        canvas.applyFilter(filterName);
    }

    /**
     * Wraps the filter icons so that only horizontal scrolling is allowed, and keeps the scroll
     * bars visible instead of fading them.
     */
    private ScrollPane createScrollPane() {
        ScrollPane.ScrollPaneStyle scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
        scrollPaneStyle.vScrollKnob = new Image(Assets.getScrollKnobTexture()).getDrawable();
        final ScrollPane scrollPane = new ScrollPane(createIconTable(), scrollPaneStyle);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setScrollbarsOnTop(false);
        scrollPane.setScrollBarPositions(false, true);
        scrollPane.setScrollingDisabled(false, true);
        return scrollPane;
    }

    private Image createBackButton() {
        TextureRegion region = new TextureRegion(Assets.getCloseIcon());
        TextureRegionDrawable buttonDraw = new TextureRegionDrawable(region);
        // Integer division before the float conversion, so a 1920 high screen gives a 192 px close
        // icon.
        float iconHeight = Gdx.graphics.getHeight()/10;
        buttonDraw.setMinWidth(iconHeight);
        buttonDraw.setMinHeight(iconHeight);
        Image backButton = new Image(buttonDraw,Scaling.fit, Align.center);
        backButton.setTouchable(Touchable.enabled);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
               onClose.run();
            }
        });
        return backButton;
    }

    /**
     * Builds a width by height group: a white backdrop with a labeled image centered on it, and
     * one click listener on the whole group.
     */
    private Actor createInspiredButton(float width, float height, TextureRegion region) {
        Actor highlightLabel = new LabeledImage(Assets.findInTopbar("inspired_icon"), Texts.get("MAIN_MENU_TOP_BAR_GET_INSPIRED"),
            ColorPalette.darkGray,width*1f,height*1f, 0.7f,0.08f);
        Actor highlightBack = new Image(Assets.getWhiteTexture());

        highlightLabel.setPosition((width-highlightLabel.getWidth())*0.5f, (height-highlightLabel.getHeight())*0.5f);

        highlightBack.setColor(Color.WHITE);
        highlightBack.setSize(width, height);
        Group g = new Group();
        g.setSize(width, height);
        g.addActor(highlightBack);
        g.addActor(highlightLabel);
        g.addListener(new ClickListener() {
            private void saveAndPost(Pixmap frame) {
                // The PNG goes to local storage under the file name of the project's picture, and
                // that path, the category name and the picture name form the uploaded RestPicture.
                FileHandle fileHandle = Gdx.files.local(project.getPicFile().name());
                PixmapIO.writePNG(fileHandle, frame);
                RestPicture picture = new RestPicture(fileHandle.path(),
                    project.getCategory().getName(),
                    project.getName());
                ColoringApp.getServices().uploadPicture(picture);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                Pixmap frame = canvas.takeSnapshot();
                saveAndPost(frame);
                // The snapshot is freed once it is written, then the screen is closed.
                frame.dispose();
                onClose.run();
            }
        });
        return g;
    }

    /**
     * Builds a button for one share target. Each click composes a new frame, so later filter
     * changes show up in the next share.
     */
    private Image createShareButton(int buttonSize, final ShareTargetProvider.ShareTarget target, TextureAtlas.AtlasRegion region) {
        TextureRegionDrawable buttonDraw = new TextureRegionDrawable(region);
        buttonDraw.setMinWidth(buttonSize);
        buttonDraw.setMinHeight(buttonSize);
        Image shareButton = new Image(buttonDraw,Scaling.fit, Align.center);
        shareButton.addListener(new ClickListener() {
            // Pads the picture and adds the logo and store badges below it (landscape) or beside it (portrait)
            private Pixmap composeFrame(Pixmap pixmap, boolean square) {
                Pixmap frame;
                int orientationOffset;
                int offsetX;
                int offsetY;
                int height = pixmap.getHeight();
                int width = pixmap.getWidth();
                // The margin around the picture is a twenty-eighth of its width; a 1400 px wide
                // snapshot gets a 50 px margin.
                int addSpace = width/28;
                if (width > height) {
                    orientationOffset = height/12;
                    // Landscape layout with a 1400x1000 picture: addSpace 50 and orientationOffset
                    // 83, so offsetY is 1183 and offsetX is 1500.
                    offsetY = 2*addSpace + height + orientationOffset;
                    offsetX = 2*addSpace + width;
                    // A square frame takes the larger side for both: 1500x1183 becomes 1500x1500.
                    // The picture stays at the top-left margin, and the extra area is left blank.
                    if (square) {
                        if (offsetX > offsetY)
                            offsetY = offsetX;
                        else
                            offsetX = offsetY;
                    }
                    frame = new Pixmap(offsetX, offsetY, Pixmap.Format.RGBA8888);

                    // In RGBA8888 this is white with zero alpha, so the margins and strip are
                    // transparent.
                    frame.setColor(0xFFFFFF00);
                    frame.fill();
                    frame.drawPixmap(pixmap,  addSpace, addSpace);
                    // Badges fill 80% of the strip height, starting 20% of the strip below the
                    // picture. With a strip of 83, logoSize is 66 and logoY is 50 + 1000 + 16 =
                    // 1066.
                    int logoSize = (int) (orientationOffset * .8);
                    int logoY =  (int)(addSpace + height + orientationOffset*0.2);
                    Pixmap logo = new Pixmap(Gdx.files.internal("gfx/ColorishLogo.png"));
                    // Scales the logo width to keep its aspect ratio at the new height.
                    int logoLength = logo.getWidth()*logoSize/logo.getHeight();
                    frame.drawPixmap(logo, 0, 0, logo.getWidth(), logo.getHeight(),  addSpace, logoY, logoLength, logoSize);
                    logo.dispose();

                    logo = new Pixmap(Gdx.files.internal("gfx/getOnPlay.png"));
                    logoLength = logo.getWidth()*logoSize/logo.getHeight();
                    // The first badge ends at the picture's right edge. The next one is placed to
                    // its left, moved back by 1.2 times its own width, which leaves a gap of 0.2
                    // of that width.
                    offsetX = width + addSpace - logoLength;
                    frame.drawPixmap(logo, 0, 0, logo.getWidth(), logo.getHeight(),  offsetX, logoY, logoLength, logoSize);
                    logo.dispose();

                    logo = new Pixmap(Gdx.files.internal("gfx/getOnApple.png"));
                    logoLength = logo.getWidth()*logoSize/logo.getHeight();
                    offsetX -= logoLength*1.2;
                    frame.drawPixmap(logo, 0, 0, logo.getWidth(), logo.getHeight(),  offsetX, logoY, logoLength, logoSize);
                    logo.dispose();
                } else {
                    // Portrait puts the strip beside the picture, using a narrower eleventh of
                    // the width.
                    orientationOffset = width/11;
                    offsetY = 2*addSpace + height;
                    offsetX = 2*addSpace + width + orientationOffset;
                    if (square) {
                        if (offsetX > offsetY)
                            offsetY = offsetX;
                        else
                            offsetX = offsetY;
                    }
                    frame = new Pixmap(offsetX, offsetY, Pixmap.Format.RGBA8888);

                    frame.setColor(0xFFFFFF00);
                    frame.fill();
                    frame.drawPixmap(pixmap,  addSpace, addSpace);
                    int logoSize = (int) (orientationOffset * .8);
                    // Used as the x coordinate of the column right of the picture. In the
                    // 1000-wide example it is 35 + 1000 + 18 = 1053.
                    int logoY =  (int)(addSpace + width + orientationOffset*0.2);
                    Pixmap logo = new Pixmap(Gdx.files.internal("gfx/ColorishLogoRot.png"));
                    // The images are rotated, so their length along the column is derived from
                    // height over width.
                    int logoLength = logo.getHeight()*logoSize/logo.getWidth();
                    // Puts the rotated logo at the bottom of the column, ending level with the
                    // picture's bottom edge.
                    offsetX = height + addSpace - logoLength;
                    frame.drawPixmap(logo, 0, 0, logo.getWidth(), logo.getHeight(),  logoY, offsetX, logoSize, logoLength);
                    logo.dispose();

                    logo = new Pixmap(Gdx.files.internal("gfx/getOnPlayRot.png"));
                    logoLength = logo.getHeight()*logoSize/logo.getWidth();

                    frame.drawPixmap(logo, 0, 0, logo.getWidth(), logo.getHeight(),  logoY, addSpace, logoSize, logoLength);
                    logo.dispose();
                    // Moves the next badge down past this one plus a gap of 20% of its length. The
                    // compound assignment truncates the result back to an int.
                    addSpace += logoLength*1.2f;

                    logo = new Pixmap(Gdx.files.internal("gfx/getOnAppleRot.png"));
                    logoLength = logo.getHeight()*logoSize/logo.getWidth();
                    frame.drawPixmap(logo, 0, 0, logo.getWidth(), logo.getHeight(),  logoY, addSpace, logoSize, logoLength);
                    logo.dispose();
                }


                return frame;
            }
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Pixmap snapshot = canvas.takeSnapshot();
                // The frame is square only for the target whose name equals this string. The
                // snapshot is freed once the frame is composed, and the frame is freed after share
                // returns.
                Pixmap frame = composeFrame(snapshot, "Instagram".equals(target.getName()));
                snapshot.dispose();
                target.share(frame);
                frame.dispose();
            }
        });
        return shareButton;
    }

    /**
     * Buttons are a fifteenth of the screen height, for example 128 px on a 1920 high screen. Each
     * target's icon is looked up in the share icon atlas by the target's name. The atlas goes into
     * resources, and the inspired button is added last at the same size.
     */
    private HorizontalGroup createShareRow() {

        HorizontalGroup btnGrp = new HorizontalGroup();
        btnGrp.space(20);
        btnGrp.pad(20);

        TextureAtlas iconAtlas = new TextureAtlas(Gdx.files.internal("gfx/shareIcons.atlas"));
        resources.add(iconAtlas);

        float btnSize  = Gdx.graphics.getHeight() / 15f;
        ShareTargetProvider.ShareTarget[] shareTargets = ScreenRefs.shareTargets.getTargets();
        for (ShareTargetProvider.ShareTarget target : shareTargets) {
            Image btn = createShareButton((int)btnSize, target, iconAtlas.findRegion(target.getName()));
            btnGrp.addActor(btn);
        }

        Actor inspiredButton = createInspiredButton(btnSize, btnSize,new TextureRegion(Assets.findInTopbar("inspired_icon")));
        btnGrp.addActor(inspiredButton);
        return btnGrp;
    }
    @Override
    public void hide() {
        try {
            resources.dispose();
        } catch (GdxRuntimeException e) {
            // resources may already have been disposed
        }
    }

    @Override
    public void render(float delta) {
        // Updates the canvas before the clear and the stage draw, so this frame shows the canvas's
        // latest state.
        canvas.update();
        GlRenderer.clear(1.0f, 1.0f, 1.0f);
        stage.act();
        stage.draw();
    }

    Table createIconTable() {
        Table table = new Table();
        int height = Gdx.graphics.getHeight();
        // A 1080 high screen gives an iconSide of 135.
        int iconSide = height / 8;
        Array<TextureAtlas.AtlasRegion> all = atlas.getRegions();
        boolean select = true;
        // Puts the first region named EMPTY first and marks it selected. The second loop then adds
        // every other region unselected, so any further EMPTY regions are left out.
        for (TextureAtlas.AtlasRegion region : all) {
            if (region.name.equals("EMPTY")) {
                addIconCell(table, iconSide, region, select);
                break;
            }
        }
        select = false;
        for (TextureAtlas.AtlasRegion region : all) {
            if (!region.name.equals("EMPTY")) {
                addIconCell(table, iconSide, region, select);
            }
        }
        return table;
    }

    @Override
    public void show() {
        super.show();
        stage = new Stage();
        // Adding the stage to resources ties its disposal to hide, together with the canvas.
        resources.add(stage);

        Table rootTable = new Table();
        rootTable.setFillParent(true);

        // Rows from top to bottom are: the close button at the right, the expanding preview, the
        // filter strip if there is one, the title, the share row, and space for a banner.
        rootTable.add(createBackButton()).pad(20).right().row();
        Image previewImage = canvas.getImage();
        // Integer division, so a 1920 high screen gives a padding of 128.
        float padding = Gdx.graphics.getHeight()/15;
        rootTable.add(previewImage).expand().padBottom(padding/2).padLeft(padding).padRight(padding).row();

        if (canvas.hasFilters()) {
            rootTable.add(createScrollPane()).padBottom(padding/2).height(padding).row();
        }

        FitTextLabel title = new FitTextLabel(Texts.get("SHARE_SCREEN_SHARE_YOUR_ART_ON"),Color.BLACK,ColoringApp.getInstance().fonts.getFont());
        title.setBounds(0,0.8f*Gdx.graphics.getHeight() ,0.8f* Gdx.graphics.getWidth(), 0.05f*Gdx.graphics.getHeight());

        rootTable.add(title).row();

        Actor shareRow = createShareRow();
        rootTable.add(shareRow).padTop(20).padBottom(20).expandX().row();
        if(!ColoringApp.getServices().isAdFree()) {
            Vector2 bannerSize = ColoringApp.getServices().getBannerSize();
            // An empty cell the size of the banner keeps the content above clear of it when ads
            // are shown.
            rootTable.add().size(bannerSize.x, bannerSize.y);
            rootTable.row();
        }

        stage.addActor(rootTable);

        InputMultiplexer multiplexer = new InputMultiplexer();
        // The stage gets events first. Any key press it does not handle goes to the adapter, which
        // closes the screen and consumes the key.
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                onClose.run();
                return true;
            }
        });
        Gdx.input.setInputProcessor(multiplexer);
    }
}
