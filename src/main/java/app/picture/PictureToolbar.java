/*
 * Builds a one-row toolbar under a picture, holding a like toggle, the like count and a trailing
 * button that subclasses can replace. The constructor sizes the buttons from the screen width and
 * builds the row at once, so addLikeButton and addMoreButton run from this constructor before a
 * subclass's own fields are initialized. A like click asks the asset cache to toggle the like. On
 * success it updates the picture's flag and count, the button and the label, and then calls
 * onChanged.
 */
package app.picture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talrarel.coloringforadults.Rest.RestResult;
import com.talrarel.coloringforadults.screens.BaseScreen;

import app.core.ColoringApp;
import app.rest.RestPicture;
import app.rest.RestResponseListener;

public abstract class PictureToolbar extends Table {
    public ImageButton likeButton;
    public Label countLabel;
    public ImageButton moreButton;
    protected Table row;
    protected boolean pending = false;
    protected final BaseScreen screen;

    protected float buttonSize;
    protected float padding;
    RestPicture picture;

    public PictureToolbar(RestPicture picture, Skin skin, BaseScreen screen) {
        super(skin);
        this.screen = screen;
        this.picture = picture;

        // Button size and padding both equal a tenth of the screen width, using integer division,
        // so 720 pixels gives 72.
        buttonSize = padding = Gdx.graphics.getWidth() / 10;
        buildLayout();
    }

    private void buildLayout() {
        this.clear();
        row = new Table();
        addLikeButton();

        countLabel = new Label(String.format("%d", picture.likes), getSkin(), "small");
        countLabel.setAlignment(Align.left);
        countLabel.setFontScale(0.8f);
        row.add(countLabel).padRight(padding).left();

        addMoreButton();

        row.left();
        add(row).expandX().fillX();
    }

    /**
     * A hook called after a successful like toggle; it does nothing by default.
     */
    protected void onChanged(RestPicture pic) {
    }

    ;

    protected void addMoreButton() {
        // Pictures in the "DailyBonus" category get no more button, and moreButton stays null.
        if (!"DailyBonus".equals(picture.category)) {
            moreButton = new ImageButton(getSkin(), "more");
            moreButton.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, float x, float y) {
                    screen.showPictureMenu(picture);
                    Gdx.graphics.requestRendering();
                }
            });
            // expandX takes the spare row width, so the button sits at the right edge.
            row.add(moreButton).expandX().padRight(padding).right().size(buttonSize, buttonSize);
        }
    }

    protected void addLikeButton() {
        likeButton = new ImageButton(getSkin(), "like");
        likeButton.setChecked(picture.userLike);
        likeButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, float x, float y) {
                screen.reportPending = true;
                ColoringApp.getAssetCache().toggleLike(picture, new RestResponseListener(ColoringApp.getAssetCache()) {
                    @Override
                    public void onFailure(RestResult result) {
                        // Restores the button from the stored flag, undoing the checked state that
                        // the click itself toggled.
                        likeButton.setChecked(picture.userLike);
                        screen.showRestResult(result);
                        Gdx.graphics.requestRendering();
                    }

                    @Override
                    public void onSuccess(RestResult result) {
                        // The server message decides the new state: "Like" means liked and
                        // anything else means unliked, and the count moves one step in that
                        // direction, so 10 likes with "Like" become 11.
                        picture.userLike = result.message.equals("Like");
                        picture.likes += picture.userLike ? 1 : -1;
                        likeButton.setChecked(picture.userLike);
                        countLabel.setText("" + picture.likes);
                        screen.showRestResult(result);
                        onChanged(picture);
                        Gdx.graphics.requestRendering();
                    }
                });
            }
        });
        row.add(likeButton).left().padLeft(padding).size(buttonSize, buttonSize);
    }

}
