/*
 * Shows a category tile: a framed image button, a tinted strip near the bottom and the category
 * name over it. setup must run before act does anything. Until a texture is loaded, and after it
 * is released, the button shows a looping animated placeholder. Once a scroll pane is set, on each
 * frame that the pane is neither flinging nor waiting for layout, act loads the tile's texture
 * from file while its span overlaps the visible window and disposes it when it leaves, so only
 * tiles in view hold textures.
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
import app.core2.ScreenRefs;
import app.painting.AnimatedDrawable;
import com.galratec.framework.coloring.dynamicCategories.Category;

public class LazyImageButton extends Group implements Disposable {

    private boolean lazy;

    private AnimatedDrawable animationDrawable;

    private Texture texture, placeholderTexture;

    private ImageButton button;

    private ScrollPane scrollPane;

    private Actor anchor;

    private boolean initialized;

    private FileHandle file;

    private FitTextLabel label;

    private Image image;

    Color tint;

    public LazyImageButton(float width, float height, Color tint) {

        this.tint = tint;

        setSize(width, height);
    }

    /**
     * One-pixel borders on all sides, so the frame edges keep their size while the middle
     * stretches.
     */
    private NinePatch buildPatch(Texture texture) {
        return new NinePatch(new TextureRegion(texture, 0, 0, texture.getWidth(), texture.getHeight()), 1, 1, 1, 1);
    }

    private ImageButton.ImageButtonStyle buildStyle(Drawable drawable) {

        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();

        style.imageUp = drawable;
        style.imageDown = drawable;
        style.down = new NinePatchDrawable(buildPatch(Assets.getFramePressedTexture()));
        style.up = new NinePatchDrawable(buildPatch(Assets.getFrameTexture()));

        return style;
    }

    private void fitImages() {
        float height = getHeight() * 0.95F;
        // Keeps the drawable's aspect ratio at 95% of the tile height: a 400 by 200 image in a 100
        // high tile becomes 190 by 95.
        float width = button.getStyle().imageUp.getMinWidth() * height / button.getStyle().imageUp.getMinHeight();

        button.getStyle().imageUp.setMinHeight(height);
        button.getStyle().imageUp.setMinWidth(width);
        // The down image is the same resized drawable, so pressing does not change the picture.
        button.getStyle().imageDown = button.getStyle().imageUp;
    }

    /**
     * Returns null on any exception after reporting it; act then keeps the placeholder and tries
     * again on a later frame while the file exists.
     */
    private Texture loadTexture(FileHandle file) {

        Texture texture;

        try {
            texture = new Texture(file, true);

        } catch (Exception e) {

            texture = null;

            ScreenRefs.analyticsSink.recordException(e);
        }

        return texture;
    }

    @Override
    public void act(float delta) {

        super.act(delta);

        // Nothing to load or release before setup has supplied the file and the child actors.
        if(!initialized)
            return;

        if (lazy) {

            if (texture == null && file.exists()) {

                texture = new Texture(file, true);

                // Mipmaps are built by the Texture(file, true) call; off iOS they are used for
                // minification, with nearest filtering when magnified.
                if (Gdx.app.getType() != Application.ApplicationType.iOS)
                    texture.setFilter(Texture.TextureFilter.MipMapLinearLinear,
                            Texture.TextureFilter.Nearest);

                button.setStyle(buildStyle(new TextureRegionDrawable(new TextureRegion(texture))));

                fitImages();

                Gdx.app.log("LazyLoader", "Show " + getName());
            }

        } else if (scrollPane != null && !scrollPane.isFlinging() && !scrollPane.needsLayout()) {

            float windowY, anchorY, windowStart, windowEnd, visibleHeight;

            // Bottom of the visible window in content coordinates, y up: maxY 1000 and scrollY 200
            // give 800, so a 500 high pane shows 800 to 1300.
            windowY = scrollPane.getMaxY() - scrollPane.getScrollY();
            anchorY = getAnchorY();
            windowStart = 0;
            // A tile spanning 750 to 850 overlaps that window and loads; one starting at 1400 is
            // released.
            windowEnd = scrollPane.getHeight();

            // Visible window height, since windowStart is always 0.
            visibleHeight = windowEnd - windowStart;

            // The texture is kept loaded only while the button overlaps the visible part of the scroll pane
            if (windowY <= anchorY + getHeight() && windowY + visibleHeight >= anchorY) {

                if (texture == null && file.exists()) {

                    texture = loadTexture(file);

                    if(texture != null) {

                        if (Gdx.app.getType() != Application.ApplicationType.iOS)
                            texture.setFilter(Texture.TextureFilter.MipMapLinearLinear,
                                    Texture.TextureFilter.Nearest);

                        button.setStyle(buildStyle(new TextureRegionDrawable(new TextureRegion(texture))));

                        fitImages();

                        Gdx.app.log("LazyLoader", "Show " + getName());
                    }
                }

            } else if(texture != null) {

                Gdx.app.log("LazyLoader", "Hide " + getName());

                // The placeholder style goes back before the texture is disposed, so the button
                // never holds a drawable over a freed texture.
                button.setStyle(buildStyle(animationDrawable));

                texture.dispose();

                texture = null;
            }
        }
    }

    @Override
    public void dispose() {

        // Fields are nulled so a repeated dispose call skips them.
        if (texture != null) {
            texture.dispose();
            texture = null;
        }

        if (placeholderTexture != null) {
            placeholderTexture.dispose();
            placeholderTexture = null;
        }
    }

    public float getAnchorY() {
        // The anchor's Y, when set, replaces this group's Y as the bottom of the span tested
        // against the scroll window.
        if (anchor == null)
            return getY();

        return anchor.getY();
    }

    public void setScrollPane(ScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    @Override
    public void setWidth(float width) {

        super.setWidth(width);

        // Before setup the children do not exist, so only the group's own width changes.
        if(initialized) {

            label.setWidth(width);
            image.setWidth(width);
            button.setWidth(width);
        }
    }

    public void setup(FileHandle file, Category category) {

        this.file = file;

        animationDrawable = new AnimatedDrawable(new Animation(0.1F, Assets.getGlassRegions(), Animation.PlayMode.LOOP),
                true);

        animationDrawable.setScale(0.5F);

        button = new ImageButton(buildStyle(animationDrawable));

        button.setColor(Color.WHITE);
        button.setSize(getWidth(), getHeight());

        // For a 120 high tile: padding 6, a strip 20 high at y 6, and a label 13 high at y 9.5,
        // centred in the strip.
        float padding = getHeight() / 20;
        float imageSize = getHeight() / 6;

        float labelSize = 0.65F * imageSize;

        image = new Image(Assets.getDefaultTexture());

        image.setSize(getWidth(), imageSize);

        image.setPosition(0, padding);
        image.setColor(tint);

        label = new FitTextLabel(category.getName(),
                Color.WHITE, ColoringApp.getInstance().fonts.getLabelFont());

        label.setSize(getWidth(), labelSize);
        label.setPosition(0, padding + (imageSize - labelSize) * 0.5F);

        // The label size must be set first; this scales the name so its height fills the label
        // box, 65% of the strip height.
        label.setFontScale(label.getFitHeight());

        addActor(button);
        addActor(image);
        addActor(label);

        // The name is what the Show and Hide log lines print.
        setName(category.getName());

        initialized = true;
    }
}
