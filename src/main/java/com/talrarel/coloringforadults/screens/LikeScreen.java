/*
 * Shows the pictures the user liked, loaded by a PictureScrollPane whose query is set to
 * liked-only before the first reload. Each picture adds four rows: a wrapped "user, category"
 * label, the image, a toolbar and a separator. When a toolbar reports a change, that picture is
 * removed from the pane. Label texts are gathered so that one font scale can be applied after the
 * loop.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import app.core.ColoringApp;
import app.core2.Assets;
import app.picture.PictureImage;
import app.picture.PictureScrollPane;
import app.picture.PictureToolbar;
import app.rest.RestPicture;

public class LikeScreen extends BaseScreen {

    @Override
    protected Actor createContent() {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        style.vScrollKnob = this.scrollKnobImage.getDrawable();
        // Offsets the toolbar by the scroll knob's width plus 10 so it stays clear of the
        // scrollbar.
        final float margin = this.scrollKnobImage.getWidth() + 10;

        contentPane = new PictureScrollPane(new Table(), ColoringApp.getAssetCache(), this) {
            @Override
            protected void setPictures(RestPicture[] pictures) {
                // Example: a 1080-pixel-wide screen gives 972, which sets the image's starting
                // width and also its maximum height.
                int initialWidth = (int) (Gdx.graphics.getWidth() * 0.9f);
                for (int i = 0; i < pictures.length; i++) {
                    content.row();
                    Label userInfoLabel = new Label(String.format("%s, %s", pictures[i].user, pictures[i].category), Assets.getSkin(), "small");
                    userInfoLabel.setAlignment(Align.left);
                    userInfoLabel.setWrap(true);
                    userInfoLabel.setFontScale(0.5f);
                    // Each label's text is added to items, and after the loop applyFontScale gets
                    // them all with 80% of the screen width.
                    items.add(userInfoLabel.getText().toString());
                    content.add(userInfoLabel).expandX().fillX().padBottom(10).padLeft(10);

                    content.row();
                    RestPicture picture = pictures[i];
                    PictureImage pictureImage = new PictureImage(picture, initialWidth);
                    pictureImage.setScrollPane(this);

                    // The height cap equal to initialWidth keeps a tall picture from taking more
                    // than about one screen width of height.
                    content.add(pictureImage).fillX().maxHeight(initialWidth);
                    content.row();

                    PictureToolbar toolbar = new PictureToolbar(pictures[i], Assets.getSkin(), asScreen()) {
                        @Override
                        protected void onChanged(RestPicture restPicture) {
                            ((PictureScrollPane) contentPane).removePicture(restPicture);
                        }
                    };
                    // Integer division sets the gap: a 1920-pixel-high screen gives a bottom
                    // padding of 160.
                    content.add(toolbar).expandX().fillX().padBottom(Gdx.graphics.getHeight() / 12)
                            .maxWidth(Gdx.graphics.getWidth()).padLeft(margin);

                    content.row();
                    content.add(createSeparator()).fillX().expandX().maxWidth(Gdx.graphics.getWidth())
                            .maxHeight(Gdx.graphics.getHeight() / 12);
                }
                applyFontScale(items, Gdx.graphics.getWidth() * 0.8f);
            }
        };
        // The style is applied after construction because the pane's constructor shown here takes
        // no style.
        this.contentPane.setStyle(style);
        this.contentPane.setFadeScrollBars(false);
        this.contentPane.setScrollbarsOnTop(false);
        this.contentPane.setScrollBarPositions(false, true);
        this.contentPane.setScrollingDisabled(true, false);
        PictureScrollPane pictureScrollPane = ((PictureScrollPane) this.contentPane);
        // The flag must be set before reload so that the first fetch is already limited to liked
        // pictures.
        pictureScrollPane.query.likedOnly = true;
        pictureScrollPane.reload();
        return this.contentPane;
    }

    @Override
    protected MainScreenTopRow.ActiveButton getTopButton() {
        return MainScreenTopRow.ActiveButton.GALLERY;
    }

    @Override
    protected MiddleScreenTopRow.ActiveButton getMiddleButton() {
        return MiddleScreenTopRow.ActiveButton.LIKE;
    }

    @Override
    protected String getScreenName() {
        return "Like";
    }

}
