/*
 * Shows one remote picture inside a PictureScrollPane. It draws a fallback placeholder until the
 * picture's texture is available and releases the texture when the image leaves the visible area.
 * Each frame, act compares the image's bounds with the pane's visible band. Inside the band, a
 * missing texture starts a load and a present one replaces the placeholder; outside it, the
 * texture is released. The showPlaceholder flag chooses between drawing the fallback texture and
 * drawing the real image over a white backdrop, and nothing loads until setScrollPane has been
 * called.
 */
package app.picture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Scaling;

import app.core2.Assets;
import app.rest.RestPicture;

public class PictureImage extends Image implements Disposable {
    private PictureScrollPane scrollPane;
    private Texture fallbackTexture;
    private Texture backdropTexture;
    private boolean showPlaceholder = true;
    private boolean visible = true;
    private boolean loading = false;
    private final RestPicture picture;
    private int size;


    public PictureImage(RestPicture picture, int size) {
        this.picture = picture;
        // Any texture the picture still holds is released, so the image starts from the
        // placeholder.
        picture.releaseTexture();
        this.size = size;
        setScaling(Scaling.fit);
        setupPlaceholder();
    }

    private synchronized void setupPlaceholder() {
        backdropTexture = Assets.getWhiteTexture();
        fallbackTexture = Assets.getFallbackTexture();
        setDrawable(new TextureRegionDrawable(new TextureRegion(fallbackTexture)));
        getDrawable().setMinWidth(size);
        // The placeholder reserves a 1:1.34 box, so a size of 300 gives 300 by 402.
        getDrawable().setMinHeight(size * 1.34f);
        showPlaceholder = true;
        layout();
        Gdx.graphics.requestRendering();
    }

    private synchronized void showOriginal() {
        Gdx.app.debug("Picture.setOriginal", "Show #" + picture.id);
        TextureRegion textureRegion = new TextureRegion(picture.getTexture());
        setDrawable(new TextureRegionDrawable(textureRegion));
        getDrawable().setMinWidth(size);
        // Keeps the texture's aspect ratio at the fixed width, with integer division: a 600x800
        // texture at size 300 gives a minimum height of 300*800/600 = 400.
        getDrawable().setMinHeight(size * textureRegion.getRegionHeight() / textureRegion.getRegionWidth());
        showPlaceholder = false;
        Gdx.graphics.requestRendering();
    }

    private synchronized void startLoad() {
        Gdx.app.debug("Picture.startLoad", "Load #" + picture.id);
        picture.load(loading);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Nothing loads or is released while the pane is flinging, so images that only pass by
        // during a fling start no loads.
        if (scrollPane != null && !scrollPane.isFlinging()) {
            if (scrollPane.getMaxY() > 0f) {
                // Visible band of the scroll pane in content coordinates
                float bottom = scrollPane.getMaxY() - scrollPane.getScrollY();
                float top = bottom + scrollPane.getHeight();
                // The image counts as visible when it overlaps the band at all: with a band from
                // 100 to 900, an image at y 850 with height 200 passes both tests.
                if (bottom <= getY() + getHeight() && top >= getY()) {
                    if (scrollPane.autoLoad) {
                        if (picture.getTexture() == null) {
                            Gdx.app.debug("Picture.act", "Start load " + picture.id);
                            startLoad();
                        } else if (showPlaceholder) {
                            showOriginal();
                        }
                    }
                } else {
                    hide();
                }
            } else if (scrollPane.pictures.length < 6) {
                if (picture.getTexture() == null) {
                    Gdx.app.debug("Picture.act", "Start load2 " + picture.id);
                    startLoad();
                } else if (showPlaceholder) {
                    showOriginal();
                }
            }
        }
    }

    @Override
    synchronized public void dispose() {
        picture.releaseTexture();
        Gdx.graphics.requestRendering();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // While the placeholder is active, the real drawable is not drawn at all; otherwise the
        // white backdrop fills the image area first.
        if (showPlaceholder) {
            if (fallbackTexture != null) {
                batch.draw(fallbackTexture, getX() + getImageX(), getY() + getImageY(), getImageWidth(), getImageHeight());
            }
        } else {
            if (backdropTexture != null) {
                batch.draw(backdropTexture, getX() + getImageX(), getY() + getImageY(), getImageWidth(), getImageHeight());
            }
            super.draw(batch, parentAlpha);
        }
    }

    public void setScrollPane(PictureScrollPane scrollPane) {
        this.scrollPane = scrollPane;
    }

    synchronized public void hide() {
        Gdx.app.debug("Picture.hide", "Hide #" + picture.id);
        // The flag and the redraw request change only when releaseTexture returns true.
        if (picture.releaseTexture()) {
            showPlaceholder = true;
            Gdx.graphics.requestRendering();
        }
    }
}
