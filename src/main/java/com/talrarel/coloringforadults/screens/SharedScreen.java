/*
 * Lists pictures from the asset cache in a vertically scrolling PictureScrollPane, each picture
 * followed by a delete toolbar and a separator. The pane's style and scrolling are configured
 * before the cache's language is copied into its query and reload is called. Its vertical knob
 * also shifts the home button left in BaseScreen.addHomeButton, and the middle header row marks
 * the share button.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.core.ColoringApp;
import app.core2.Assets;
import app.picture.DeletePictureToolbar;
import app.picture.PictureImage;
import app.picture.PictureScrollPane;
import app.rest.RestPicture;

public class SharedScreen extends BaseScreen {

    @Override
    protected String getScreenName() {
        return "restShare";
    }

    @Override
    protected Actor createContent() {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();
        // The vertical scroll knob reuses the scroll knob drawable, and its width becomes the toolbar's
        // left padding.
        style.vScrollKnob = scrollKnobImage.getDrawable();
        float knobWidth = scrollKnobImage.getWidth();
        // setPictures is overridden to lay out the given pictures, adding three rows to content
        // for each one.
        contentPane = new PictureScrollPane(new Table(), ColoringApp.getAssetCache(), this) {
            @Override
            protected void setPictures(RestPicture[] pictures) {

                // Pictures are sized to the screen width divided by 1.1, for example 981 on a
                // screen 1080 wide.
                int size = (int) (Gdx.graphics.getWidth() / 1.1f);
                for (int i = 0; i < pictures.length; i++) {
                    content.row();
                    PictureImage image = new PictureImage(pictures[i], size);
                    image.setScrollPane(this);
                    content.add(image).fillX().maxHeight(size);
                    content.row();
                    // The toolbar is padded on the left by the knob width and capped at the screen
                    // width.
                    content.add(new DeletePictureToolbar(pictures[i], Assets.getSkin(), SharedScreen.this.asScreen())).expandX().fillX().maxWidth(Gdx.graphics.getWidth()).padLeft(knobWidth);
                    content.row();
                    content.add(createSeparator()).fillX().expandX().maxWidth(Gdx.graphics.getWidth()).maxHeight(Gdx.graphics.getHeight() / 12);
                }
            }
        };
        // The vertical bar sits on the right and stays visible, takes its own space beside the
        // content rather than overlaying it, and only vertical scrolling is allowed.
        contentPane.setStyle(style);
        contentPane.setFadeScrollBars(false);
        contentPane.setScrollbarsOnTop(false);
        contentPane.setScrollBarPositions(false, true);
        contentPane.setScrollingDisabled(true, false);
        ((PictureScrollPane) contentPane).query.language = ColoringApp.getAssetCache().getLanguage();
        ((PictureScrollPane) contentPane).reload();
        return contentPane;
    }



    @Override
    protected MainScreenTopRow.ActiveButton getTopButton() {
        return MainScreenTopRow.ActiveButton.GALLERY;
    }

    @Override
    protected MiddleScreenTopRow.ActiveButton getMiddleButton() {
        return MiddleScreenTopRow.ActiveButton.SHARE;
    }
}
