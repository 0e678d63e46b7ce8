/*
 * Builds the gallery screen. It scans the internal and the external cim roots for saved ".png.cim"
 * pictures and shows each one as a thumbnail button in a two-column table inside a vertically
 * scrolling pane. The constructor builds the two nine-patches before calling loadImages, because
 * createButtonStyle reads them for every button. Each button gets an ImageClickListener, which
 * leads to the options menu; sharing calls composeShareImage to render a framed, half-size PNG.
 * The screen keeps every created button so that disposeResources can release them.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.galratec.framework.coloring.dynamicCategories.Category;
import com.galratec.framework.coloring.dynamicCategories.CategoryManager;

import java.util.Arrays;
import java.util.Comparator;

import app.core.ColoringApp;
import app.painting.CategoryPicture;
import app.painting.ChildCullingScrollPane;
import app.painting.CimPaths;
import app.painting.LazyPictureButton;

public class GalleryScreen extends BaseScreen {

    String title = "Gallery";
    private String filterPictureName = "";
    private String filterCategory = "";
    /**
     * Collects every button made by createPictureButton, across reloads, so that disposeResources
     * can dispose of them.
     */
    Array buttons = new Array();
    /**
     * Both patches are assigned in the constructor before loadImages runs; each button style wraps
     * them in its own drawables.
     */
    NinePatch upPatch ;
    NinePatch downPatch ;

    /**
     * Passing empty strings turns the name and category filter off, so every saved picture is
     * listed.
     */
    public GalleryScreen() {
        this("", "");
    }

    /**
     * Scans one root for ".png.cim" files and adds a thumbnail button per accepted file to
     * rootTable, two per row. maxFiles is not consulted here.
     */
    private void addThumbnails(float itemWidth, float itemHeight, float horizontalPadding, int maxFiles,  FileHandle root) {
        // A null, missing or non-directory root is skipped without error, so either root may be
        // absent.
        if ((root != null) && root.exists() && root.isDirectory()) {
            final FileHandle[] files = root.list(".png.cim");
            // Newest first: object2 is compared against object1 on the lastModified() value, so the larger
            // value sorts earlier.
            Arrays.sort(files, new Comparator<FileHandle>() {
                @Override
                public int compare(final FileHandle object1, final FileHandle object2) {
                    return Long.valueOf(object2.lastModified()).compareTo(Long.valueOf(object1.lastModified()));
                }
            });

            for (final FileHandle f : files) {
                // name parts split on '@' and '.': [1] category, [3]/[4] variant and picture name
                final String[] nameParts = f.name().split("[@\\.]", 6);
                if (nameParts.length != 6) {
                    continue;
                }
                final String category = nameParts[1];
                String pictureName = nameParts[3];
                String variant = "";
                // When [4] is not "png", the name holds a variant before the picture name, so the
                // two parts shift.
                if (!nameParts[4].equals("png")) {
                    variant = nameParts[3];
                    pictureName = nameParts[4];
                }
                // The filter applies only when both filterPictureName and filterCategory are non-empty; then
                // pictureName must equal filterPictureName and category must equal filterCategory.
                if ((!this.filterPictureName.isEmpty()) && (!this.filterCategory.isEmpty())
                        && !(pictureName.equals(this.filterPictureName) && category.equals((this.filterCategory)))) {
                    continue;
                }
                // A category that CategoryManager does not return (null) causes the file to be
                // skipped, so it gets no button.
                final Category cat = CategoryManager.getInstance().getCategory(category);
                if (cat == null) {
                    continue;
                }

                final CategoryPicture picture = new CategoryPicture(cat, pictureName, variant);
                picture.markNeedsSave();
                // A null atlas region makes createPictureButton start from an empty TextureRegion,
                // and alreadyFetched is passed as true.
                final LazyPictureButton button = this.createPictureButton(null, picture, itemWidth, itemHeight, true);

                // Cells from both roots go into the same rootTable, and spaceLeft opens the gap
                // between the two columns.
                final Cell<LazyPictureButton> cell = this.rootTable.add(button).height(itemHeight).width(itemWidth)
                        .spaceLeft(horizontalPadding);
                // Ends the row after each cell in the right column and adds an empty spacer
                // row of height horizontalPadding.
                if (cell.getColumn() == 1) {
                    cell.row();
                    this.rootTable.add().height(horizontalPadding).center().row();
                }
            }
        }
    }
    /**
     * Builds a style whose image is scaled to 90% of the button height, keeping the thumbnail's
     * width/height ratio.
     */
    private ImageButton.ImageButtonStyle createButtonStyle(TextureRegion thumbnail, float height) {
        TextureRegionDrawable t = new TextureRegionDrawable(thumbnail);
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = t;
        float imageHeight = height * 0.9f;
        // Example: height 200 gives imageHeight 180; with width 300 and height 150 the width is 360.
        float imageWidth = (imageHeight * thumbnail.getRegionWidth()) / thumbnail.getRegionHeight();
        style.imageUp.setMinHeight(imageHeight);
        style.imageUp.setMinWidth(imageWidth);
        // Pressed and released states share one image, so only the background patch changes when
        // the button is pressed.
        style.imageDown = style.imageUp;
        style.down = new NinePatchDrawable(downPatch);
        style.down = new NinePatchDrawable(downPatch);
        style.up = new NinePatchDrawable(upPatch);
        return style;
    }

    /**
     * Builds a thumbnail button of width by height, records it in buttons for later disposal, and
     * attaches an ImageClickListener bound to this picture.
     */
    private LazyPictureButton createPictureButton(TextureAtlas.AtlasRegion atlasRegion, CategoryPicture picture, float width,
            float height, boolean alreadyFetched) {
        TextureRegion thumbnail;
        if (atlasRegion != null) {
            thumbnail = new TextureRegion(atlasRegion);
        } else {
            thumbnail = new TextureRegion();
        }
        LazyPictureButton button = new LazyPictureButton(createButtonStyle(thumbnail, height), picture.getPngFile(), alreadyFetched);
        button.setColor(Color.WHITE);
        button.setSize(width, height);
        buttons.add(button);
        button.addListener(new ImageClickListener(this, picture));
        return button;
    }

    /**
     * Sizes the cells from the screen. Example at 1080x1920: itemWidth is about 490.9 and
     * itemHeight about 698.2 (0.8 of the height divided by 2.2). horizontalPadding is about 32.7,
     * for three gaps around two columns, and maxFiles is (int) 8.25 = 8. DeleteRefreshRunnable
     * calls this again after buildLayout.
     */
    final void loadImages() {
        float itemWidth = Gdx.graphics.getWidth() / 2.2f;
        float itemHeight = itemWidth * (0.8f * Gdx.graphics.getHeight()) / Gdx.graphics.getWidth();
        float horizontalPadding = (Gdx.graphics.getWidth() - (itemWidth * 2)) / 3;
        int maxFiles = (int) (3 * (Gdx.graphics.getHeight() / itemHeight));
        // The internal root is listed first. Column placement continues across roots, so after an
        // odd count from the first root, the second root's first picture fills the right column.
        addThumbnails(itemWidth, itemHeight, horizontalPadding, maxFiles, CimPaths.getInternalRoot());
        addThumbnails(itemWidth, itemHeight, horizontalPadding, maxFiles, CimPaths.getRootFile());
    }

    /**
     * Trims one pixel from each side of the texture and splits the rest with 3-pixel fixed edges.
     * Example: a 32x32 texture gives a 30x30 region with a stretchable centre of 24x24.
     */
    private NinePatch buildUpPatch() {
        final int width = upPatchTexture.getWidth() - 2;
        final int height = upPatchTexture.getHeight() - 2;
        return new NinePatch(new TextureRegion(upPatchTexture, 1, 1, width, height), 3, 3, 3, 3);
    }

    private NinePatch buildDownPatch() {
        final int width = downPatchTexture.getWidth() - 2;
        final int height = downPatchTexture.getHeight() - 2;
        return new NinePatch(new TextureRegion(downPatchTexture, 1, 1, width, height), 3, 3, 3, 3);
    }

    public GalleryScreen(String filterPictureName, String filterCategory) {
        super();
        this.filterPictureName = filterPictureName;
        this.filterCategory = filterCategory;
        // Both patches must exist before loadImages, which builds a style for every button.
        upPatch  = new NinePatch(buildUpPatch());
        downPatch = new NinePatch(buildDownPatch());
        this.loadImages();
    }

    /**
     * Reads the cim picture, centres the frame over it, scales the result to half size onto a
     * white background, and writes it as a local PNG. Example: a 1024x768 picture gives a 512x384
     * file, and "Rose.png.cim" becomes "Rose.png.png" because nameWithoutExtension strips only the
     * last extension.
     */
    public FileHandle composeShareImage(FileHandle pictureFile, FileHandle frameFile) {
        Pixmap pixmap = PixmapIO.readCIM(pictureFile);
        Pixmap frame = new Pixmap(frameFile);
        Pixmap shrinked = new Pixmap(Math.round(pixmap.getWidth() * 0.5f), Math.round(pixmap.getHeight() * 0.5f),
                Pixmap.Format.RGBA8888);

        // White fill first, so transparent areas of the picture come out white in the PNG.
        shrinked.setColor(Color.WHITE);
        shrinked.fillRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        FileHandle thumbnailFile = Gdx.files.local(pictureFile.nameWithoutExtension() + ".png");

        // A frame larger than the picture gets a negative offset, so it stays centred too.
        pixmap.drawPixmap(frame, (pixmap.getWidth() - frame.getWidth()) / 2,
                (pixmap.getHeight() - frame.getHeight()) / 2);
        
        // The source and destination rectangles differ, so the whole picture is scaled down into
        // shrinked.
        shrinked.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, shrinked.getWidth(), shrinked.getHeight());

        PixmapIO.writePNG(thumbnailFile, shrinked);
        // All three pixmaps hold native memory and are freed only after the PNG has been written.
        frame.dispose();
        pixmap.dispose();
        shrinked.dispose();

        return thumbnailFile;
    }


    @Override
    protected MainScreenTopRow.ActiveButton getTopButton() {
        return MainScreenTopRow.ActiveButton.GALLERY;
    }

    @Override
    protected Actor createContent() {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        style.vScrollKnob = this.scrollKnobImage.getDrawable();
        contentPane = new ChildCullingScrollPane(rootTable, style);
        contentPane.setFadeScrollBars(false);
        contentPane.setScrollbarsOnTop(false);
        contentPane.setScrollBarPositions(false, true);
        contentPane.setScrollingDisabled(true, false);
        return contentPane;
    }

    @Override
    public void disposeResources() {
        super.disposeResources();
        if (buttons != null) {
            for (Object button : buttons) {
                LazyPictureButton imageButton = (LazyPictureButton)button;
                imageButton.dispose();
            }
            // Clearing after disposal means a second call finds no buttons to dispose again.
            buttons.clear();
        }
    }

    @Override
    protected MiddleScreenTopRow.ActiveButton getMiddleButton() {
        return MiddleScreenTopRow.ActiveButton.GALLERY;
    }

    @Override
    protected String getScreenName() {
        return "gallery";
    }

    @Override
    protected boolean hasTopRow() {
        return false;
    }

    @Override
    protected void onBack() {
        ColoringApp.switchScreen(new MainScreen());
    }

}
