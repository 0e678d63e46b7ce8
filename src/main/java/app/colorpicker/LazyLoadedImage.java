/*
 * Shows one category tile: a framed ImageButton with a looping loading animation until the picture
 * file is loaded, plus a tinted strip and a caption near its bottom. On each act the tile loads
 * the picture as a mipmapped texture once it lies inside the visible range of the given scroll
 * pane. When the tile leaves that range, it frees the texture again and swaps the button style
 * back. With immediate set, the tile loads regardless of scrolling and act never frees the
 * texture. dispose releases whatever textures are held.
 */
package app.colorpicker;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import app.core.ColoringApp;
import app.core2.Assets;
import app.painting.AnimatedDrawable;
import com.galratec.framework.coloring.dynamicCategories.Category;

public class LazyLoadedImage extends Group implements Disposable {

    private final ImageButton button;
    private final Image image;
    private final AnimatedDrawable loadingAnimation;
    private final FitTextLabel caption;
    private final FileHandle file;
    private Texture texture;
    Color tint;
    /**
     * Freed by dispose when it is set.
     */
    private Texture fallbackTexture;
    private ScrollPane scrollPane;
    /**
     * Actor whose y stands in for the tile's own y in visibility checks; when it is null, getY is
     * used.
     */
    private Actor anchor;
    private boolean immediate;

    public LazyLoadedImage(final FileHandle picture,
                           final Category category, float width, float height,
                           final Color tint) {
        this.tint = tint;
        this.file = picture;
        loadingAnimation = new AnimatedDrawable(
                new Animation<>(0.1f, Assets.getGlassRegions(),
                        Animation.PlayMode.LOOP), true);

        loadingAnimation.setScale(0.5f);

        // the loading animation is shown until the picture is loaded
        button = new ImageButton(createButtonStyle(loadingAnimation));
        button.setColor(Color.WHITE);
        button.setSize(width, height);

        // For a height of 120 the strip is 20 high at y 6 and the text is 13 high. The caption
        // then sits at 6 + (20 - 13)/2 = 9.5, so the text is centered in the strip.
        final float titleHeight = height / 6f;
        final float gap = height / 20f;
        final float titleFontHeight = titleHeight * 0.65f;

        image = new Image(Assets.getDefaultTexture());
        image.setSize(width, titleHeight);
        image.setPosition(0, gap);
        image.setColor(tint);

        caption = new FitTextLabel(category.getName(), Color.WHITE,
                ColoringApp.getInstance().fonts.getFont());

        caption.setSize(width, titleFontHeight);
        caption.setPosition(0, gap + (titleHeight - titleFontHeight) * 0.5f);
        // The font scale comes from the label's fitted height.
        caption.setFontScale(caption.getFitHeight());

        setSize(width, height);

        addActor(button);
        addActor(image);
        addActor(caption);
        // The name also appears in the log lines written by act.
        setName(category.getName());
    }

    /**
     * One-pixel borders on each side stay fixed, and only the inner area stretches with the button
     * size.
     */
    private NinePatch toNinePatch(final Texture texture) {
        final int width = texture.getWidth();
        final int height = texture.getHeight();

        final TextureRegion tr = new TextureRegion(texture, 0, 0, width, height);

        return new NinePatch(tr, 1, 1, 1, 1);
    }

    /**
     * The up and down states show the same icon; only the frame changes to the pressed texture on
     * press.
     */
    private ImageButton.ImageButtonStyle createButtonStyle(final Drawable icon) {

        final ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
        buttonStyle.imageUp = icon;
        buttonStyle.imageDown = icon;
        buttonStyle.down = new NinePatchDrawable(
                toNinePatch(Assets.getFramePressedTexture()));

        buttonStyle.up = new NinePatchDrawable(
                toNinePatch(Assets.getFrameTexture()));

        return buttonStyle;
    }

    /**
     * Scales the icon's minimum size to 95% of the tile height and keeps its aspect ratio, so a
     * 400 by 300 texture on a tile 200 high becomes 190 high and about 253 wide. It relies on
     * imageUp being the newly set texture drawable, whose minimum size starts as the texture size.
     */
    private void fitImageToHeight() {

        final float imageHeight = getHeight() * 0.95f;
        final float imageWidth = button.getStyle().imageUp.getMinWidth() * imageHeight
                / button.getStyle().imageUp.getMinHeight();

        button.getStyle().imageUp.setMinHeight(imageHeight);
        button.getStyle().imageUp.setMinWidth(imageWidth);

        // Both states then share the resized drawable.
        button.getStyle().imageDown = button.getStyle().imageUp;

    }

    @Override
    public void act(final float delta) {

        super.act(delta);

        if (immediate) {
            // load at once, whatever the scroll position
            if (texture == null && file.exists()) {
                // Passing true requests mipmaps, which the mipmap minification filter below uses.
                texture = new Texture(file, true);

                if (Gdx.app.getType() != Application.ApplicationType.iOS)
                    texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Nearest);

                button.setStyle(createButtonStyle(new TextureRegionDrawable(
                        new TextureRegion(texture))));

                fitImageToHeight();
                Gdx.app.log("LazyLoader", "Show " + getName());
            }

            return;
        }

        // in case nothing to check for, escape
        if (scrollPane == null)
            return;
        // While a fling runs, or before the pane is laid out, the loaded state is left as
        // it is, so fast scrolling does not load and free every tile it passes.
        if (scrollPane.isFlinging() || scrollPane.needsLayout())
            return;

        // ScrollPane's scrollY counts down from the top, so maxY - scrollY is the bottom of the
        // visible window in upward content y. For example, maxY 1000, scrollY 200 and height 400
        // give a window from 800 to 1200.
        final float scrolled = scrollPane.getMaxY() - scrollPane.getScrollY();
        // In that window a tile at y 700 with height 150 spans 700 to 850 and loads; one at y 500
        // ends at 650 and is freed.
        final float y = getAnchorY();
        final float top = scrolled + scrollPane.getHeight();

        // The tile counts as visible if any part of it overlaps the window between scrolled and
        // top.
        if (scrolled <= y + getHeight() && top >= y) {
            // show/hide depends on visibility
            if (texture == null && file.exists()) {
                texture = new Texture(file, true);

                if (Gdx.app.getType() != Application.ApplicationType.iOS)
                    texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Nearest);

                button.setStyle(createButtonStyle(new TextureRegionDrawable(
                        new TextureRegion(texture))));

                fitImageToHeight();
                Gdx.app.log("LazyLoader", "Show " + getName());
            }

        } else {

            if (texture != null) {
                Gdx.app.log("LazyLoader", "Hide " + getName());
                // The loading style goes back on before the texture is disposed, so the button no
                // longer draws it.
                button.setStyle(createButtonStyle(loadingAnimation));
                texture.dispose();
                texture = null;
            }
        }
    }

    @Override
    public void dispose() {
        if (texture != null) {
            texture.dispose();
            texture = null;
        }
        if (fallbackTexture != null) {
            fallbackTexture.dispose();
            fallbackTexture = null;
        }

    }

    /**
     * Base y used for the visibility check in act.
     */
    public float getAnchorY() {

        if (anchor == null)
            return getY();

        return anchor.getY();
    }

    public void setScrollPane(final ScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    /**
     * The width is passed to the caption, strip and button so they stay full width; heights are
     * not changed here.
     */
    @Override
    public void setWidth(final float width) {
        super.setWidth(width);
        caption.setWidth(width);
        image.setWidth(width);
        button.setWidth(width);
    }

}
