/*
 * Builds a menu tile from stacked images and a fitted text label, and tracks presses through its
 * own click listener so the frame turns green while pressed. Each frame, act() compares the tile's
 * anchor position with the visible window of an attached scroll pane. Outside that window the box
 * and art textures are disposed; inside it they are loaded from internal files if missing.
 * showOpened() switches the tile to its activated look and drops any loaded art, so the next
 * visible frame reloads it from the black variant. setScrollPane must be called for lazy loading
 * to run at all.
 */
package app.colorpicker;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;
import app.core.ColoringApp;
import app.core.ColorPalette;
import app.core2.Assets;
import app.core2.Texts;
import app.painting.AnimatedDrawable;

public class DailyBonusButton extends Group implements Disposable {
    private Image frameImage;
    private Image boxImage;
    private Image artImage;
    private FitTextLabel label;
    private Texture boxTexture;
    private Texture artTexture;
    private AnimatedDrawable animation;
    private ScrollPane scrollPane;
    /**
     * When null, getAnchorY falls back to the tile's own Y position.
     */
    private Actor scrollAnchor;
    private Image overlayImage;
    private Texture overlayTexture;
    /**
     * Set only by showOpened; act() reads it to choose which art file to load.
     */
    private boolean activated;
    Color tint;
    private final ClickListener clickListener;

    public DailyBonusButton (float width, float height, float padding, Color tint){
        this.tint = tint;

        // Looping animation over the glass regions at 0.1 seconds per frame, drawn at half scale.
        animation = new AnimatedDrawable(new Animation<TextureRegion>(.1f, Assets.getGlassRegions(), Animation.PlayMode.LOOP), true);
        animation.setScale(0.5f);
        // Label height is 30% of the tile height; a 200-high tile gives a 60-high label centred at
        // y = 100 - 30 = 70.
        float labelHeight = 0.3f * height;

        // A full-size white texture tinted with the accent colour; the white inner image inset by
        // padding on every side leaves a padding-wide border of it visible.
        frameImage = new Image(new TextureRegionDrawable(new TextureRegion(Assets.getWhiteTexture())));
        frameImage.setSize(width, height);
        frameImage.setPosition(0, 0);
        frameImage.setColor(ColorPalette.accentColor);

        Actor innerImage = new Image(new TextureRegionDrawable(new TextureRegion(Assets.getWhiteTexture())));
        innerImage.setSize(width - 2 * padding, height - 2 * padding);
        innerImage.setPosition(padding, padding);
        innerImage.setColor(Color.WHITE);

        // Box fills 75% of the inner height, with its width from a 301:298 ratio. With height 200
        // and padding 10: inner 180, boxSize 135, boxWidth ≈ 136.4, x ≈ 10 + 46.4 = 56.4, y = 10 +
        // 65 * 0.4 = 36.
        float boxSize = (height - 2 * padding) * 0.75f;
        float boxWidth = 301f / 298 * boxSize;
        boxImage = new Image();
        boxImage.setSize(boxWidth, boxSize);
        boxImage.setPosition(padding + boxWidth * 0.34f, padding + (height - boxSize) * 0.4f);
        boxImage.setColor(ColorPalette.accentColor);
        boxImage.setScaling(Scaling.fit);

        // Art spans the full inner height at a 386:286 ratio and is right-aligned inside the
        // padding; inner 180 gives artWidth ≈ 242.9.
        float artSize = (height - 2 * padding);
        float artWidth = 386f / 286 * artSize;
        artImage = new Image();
        artImage.setSize(artWidth, artSize);
        artImage.setPosition(width - padding - artWidth, padding);
        artImage.setColor(Color.WHITE);
        artImage.setScaling(Scaling.fit);


        String message = Texts.get("MAIN_MENU_DAILY_PICTURE_TILE_NON_ACTIVATED_TEXT");
        label = new FitTextLabel(message, ColorPalette.accentColor, ColoringApp.getInstance().fonts.getFont());
        label.setSize(0.7f * width, labelHeight);
        label.setPosition(0.25f * width, height / 2 - labelHeight / 2 );
        // The font scale comes from getFitHeight, and equalizeSizes runs only after the size and
        // position are set.
        label.setFontScale(label.getFitHeight());
        FitTextLabel.equalizeSizes(label);

        // Covers the whole tile but starts fully transparent; showOpened turns it translucent
        // grey.
        overlayImage = new Image(new TextureRegionDrawable(new TextureRegion(Assets.getWhiteTexture())));
        overlayImage.setSize(width, height);
        overlayImage.setPosition(0, 0);
        overlayImage.setColor(Color.CLEAR);

        // Child order sets draw order: the overlay sits above the images, and the label is added
        // last so it stays above the overlay.
        this.setSize(width, height);
        this.addActor(frameImage);
        this.addActor(innerImage);
        this.addActor(boxImage);
        this.addActor(artImage);
        this.addActor(overlayImage);
        this.addActor(label);
        this.setName("Daily");

        // Kept in a field so act() can read isVisualPressed every frame.
        clickListener = new ClickListener();
        this.addListener(clickListener);

    }


    public void act(float delta) {
        super.act(delta);
        // The frame colour is reset every frame, so the green lasts only while the listener
        // reports a visual press.
        if(clickListener.isVisualPressed()){
            frameImage.setColor(new Color(0f, 0.6f, 0f, 1f));
        }else{
            frameImage.setColor(ColorPalette.accentColor);
        }

        // Handles are rebuilt on each call, and each file's existence is checked before loading,
        // so a missing file leaves its image without a drawable.
        FileHandle boxFile = Gdx.files.internal("gfx/daily/box.png");
        FileHandle artFile = Gdx.files.internal("gfx/daily/art.png");
        // Once activated, the art is loaded from the black variant. showOpened() drops any loaded
        // art so this path is used on the next load.
        if(activated){
            artFile = Gdx.files.internal("gfx/daily/art_black.png");
        }

        // Lazy loading only runs when a pane is set and it is not flinging. Otherwise textures
        // are neither loaded nor freed here.
        if(scrollPane != null && !scrollPane.isFlinging()){
            // maxY - scrollY is the bottom of the visible window and actualTop its top. Example:
            // maxY 1000, scrollY 300, pane height 500 gives the window 700..1200. A tile at
            // anchorY 400 with height 200 spans 400..600; 700 > 600, so it is hidden.
            float actualY = scrollPane.getMaxY() - scrollPane.getScrollY();
            float anchorY = getAnchorY();
            float actualTop = actualY + scrollPane.getHeight();
            // Any overlap with the window counts as visible; a tile is hidden only when it lies
            // wholly above or wholly below the window.
            if(actualY > anchorY + getHeight() || actualTop < anchorY){
                if(boxTexture != null){
                    Gdx.app.log("LazyLoader", "Hide " + getName());
                    // The drawable is cleared before the texture is disposed, so the image never
                    // draws a freed texture.
                    boxImage.setDrawable(null);
                    boxTexture.dispose();
                    boxTexture = null;
                }
                if(artTexture != null){
                    artImage.setDrawable(null);
                    artTexture.dispose();
                    artTexture = null;
                }
            }else{
                if(boxTexture == null && boxFile.exists()) {
                    // true requests mipmaps; the mipmap filter is not set on iOS, which keeps the
                    // default filtering there.
                    boxTexture = new Texture(boxFile, true);
                    if (Gdx.app.getType() != Application.ApplicationType.iOS)
                        boxTexture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Nearest);
                    boxImage.setDrawable(new TextureRegionDrawable(new TextureRegion(boxTexture)));
                    Gdx.app.log("LazyLoader", "Show " + getName());
                }
                if(artTexture == null && artFile.exists()) {
                    artTexture = new Texture(artFile, true);
                    if (Gdx.app.getType() != Application.ApplicationType.iOS)
                        artTexture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Nearest);
                    artImage.setDrawable(new TextureRegionDrawable(new TextureRegion(artTexture)));
                    Gdx.app.log("LazyLoader", "Show " + getName());
                }
            }
        }
    }


    @Override
    public void dispose() {
        // Nulling each field means a later act() on a visible tile loads the texture again.
        if(boxTexture != null){
            boxTexture.dispose();
            boxTexture = null;
        }
        if(artTexture != null){
            artTexture.dispose();
            artTexture = null;
        }
        if(overlayTexture != null){
            overlayTexture.dispose();
            overlayTexture = null;
        }
    }

    /**
     * Y used for the visibility test: the anchor's Y when one is set, otherwise the tile's own.
     */
    public float getAnchorY(){
        if(scrollAnchor == null){
            return getY();
        }
        return scrollAnchor.getY();
    }

    public void showOpened() {
        activated = true;
        // The art must be cleared because act() only loads when artTexture is null; this is what
        // makes it switch to art_black.png. The box texture is kept and only tinted black.
        if(artTexture != null){
            artImage.setDrawable(null);
            artTexture.dispose();
            artTexture = null;
        }
        boxImage.setColor(Color.BLACK);
        overlayImage.setColor(new Color(0.5f, 0.5f, 0.5f, 0.8f));
        // The label widens to 90% of the width at 25% of the height; a 400x200 tile gives 360x50
        // at x 20, y 75.
        float labelHeight = 0.25f * this.getHeight();
        label.setSize(0.9f * this.getWidth(), labelHeight);
        label.setPosition(0.05f * getWidth(), this.getHeight() / 2 - labelHeight / 2 );
        label.setTextColor(new Color(0.2f, 0.2f, 0.2f, 1f));
        String message = Texts.get("MAIN_MENU_DAILY_PICTURE_TILE_ACTIVATED_TEXT");
        label.setText(message);
        FitTextLabel.equalizeSizes(label);
    }

    /**
     * Without a pane, act() never loads textures, so the box and art stay empty.
     */
    public void setScrollPane(ScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }
}
