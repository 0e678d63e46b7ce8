/*
 * Builds the user profile content: a username heading, an editable name box with a pen icon, and
 * rows with the received-favourites count and the unlocked-categories count, all in a scroll pane
 * that becomes contentPane. The atlas behind these images is loaded in createContent, which
 * BaseScreen's constructor calls, and disposed in disposeResources before the base class frees the
 * stage and batch. The name is sent to the server whenever the name field loses keyboard focus,
 * and it is stored locally only after the server accepts it.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Scaling;
import com.talrarel.coloringforadults.Rest.RestResult;

import app.colorpicker.InfoRow;
import app.colorpicker.TextInputBox;
import app.colorpicker.FitTextLabel;
import app.core.ColorPalette;
import app.core.ColoringApp;
import app.core2.Texts;
import app.rest.RestResponseListener;

public class ProfileScreen extends BaseScreen {
    /**
     * Created in createContent and released in disposeResources.
     */
    private TextureAtlas atlas;

    @Override
    protected String getScreenName() {
        // "User" is the name logged to analytics on each show.
        return "User";
    }

    @Override
    protected MainScreenTopRow.ActiveButton getTopButton() {
        return MainScreenTopRow.ActiveButton.GALLERY;
    }

    @Override
    protected MiddleScreenTopRow.ActiveButton getMiddleButton() {
        return MiddleScreenTopRow.ActiveButton.USER;
    }

    @Override
    protected Actor createContent() {
        atlas = new TextureAtlas(Gdx.files.internal("screen/user/profile_assets.atlas"));
        items.add("Summary: 1hear1comment");
        Table profile = new Table();
        // Aligns the rows to the top, so a short profile starts right under the header rows.
        profile.top();
        FitTextLabel userName = new FitTextLabel(Texts.get("USER_PROFILE_USERNAME"), ColorPalette.darkGray, ColoringApp.getInstance().fonts.getFont());
        userName.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.015f);
        FitTextLabel.equalizeSizes(userName);
        profile.add(userName);
        profile.row();

        Table nameTable = new Table();
        TextureRegion region = atlas.findRegion("stat_box_separate");
        // On a screen 1080 wide the box is 864 wide, the pen icon 54 and the padding 10.8; a
        // region 400 wide and 100 high then gives a box 216 high.
        float boxWidth = Gdx.graphics.getWidth() * 0.8f;
        float iconWidth = Gdx.graphics.getWidth() * 0.05f;
        float padding = Gdx.graphics.getWidth() * 0.01f;
        // The box height keeps the region's aspect ratio at 80% of screen width; the ratio uses
        // region height over width as given.
        float height = ((float) region.getRegionHeight() / (float) region.getRegionWidth()) * boxWidth;
        TextInputBox nameField = new TextInputBox(ColoringApp.getAssetCache().getUserName(), region, tableBackground, boxWidth, height, 0, 0);
        // At that width the left padding is 59.4, which roughly offsets the pen icon and its gap
        // on the right (64.8 in all) and keeps the box near the centre.
        nameTable.add(nameField).width(boxWidth).height(height).padLeft(0.5f * padding + iconWidth);
        Image pen = new Image(atlas.findRegion("stat_pen_separate"));
        pen.setScaling(Scaling.fit);
        // The pen cell matches the box height, and Scaling.fit keeps the icon's proportions inside
        // it.
        nameTable.add(pen).width(iconWidth).height(height).padLeft(padding);
        profile.add(nameTable).padBottom(Gdx.graphics.getHeight() * 0.03f);
        profile.row();
        nameField.getTextField().addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                // Every loss of focus sends the current text, changed or not; the name is stored
                // locally only in onSuccess, while both outcomes show the server message.
                if (!focused) {
                    ColoringApp.getAssetCache().changeName(nameField.getTextField().getText(), new RestResponseListener(ColoringApp.getAssetCache()) {
                        @Override
                        public void onFailure(RestResult result) {
                            showRestResult(result);
                        }

                        @Override
                        public void onSuccess(RestResult result) {
                            ColoringApp.getAssetCache().storeName(nameField.getTextField().getText());
                            showRestResult(result);
                        }
                    });
                }
            }
        });
        // The favourites count is read once, when the row is built.
        profile.add(new InfoRow(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f, tableBackground, ColorPalette.lightGray, Texts.get("USER_PROFILE_FAVORITES"), Texts.get("USER_PROFILE_RECEIVED"), String.valueOf(ColoringApp.getAssetCache().getFavoritesCount()), ColorPalette.darkGray, atlas.findRegion("stat_fav_icon"), ColoringApp.getInstance().fonts.getShadowFont(), ColoringApp.getInstance().fonts.getFont())).width(Gdx.graphics.getWidth()).height(Gdx.graphics.getHeight() * 0.1f).left().row();

        // The unlocked count comes from the event handler's progress and is likewise fixed at
        // build time.
        InfoRow coloringRow = new InfoRow(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f, tableBackground, Color.WHITE, Texts.get("USER_PROFILE_CATEGORIES"), Texts.get("USER_PROFILE_UNLOCKED"), String.valueOf(ColoringApp.getEventHandler().getProgress().unlockedCount), ColorPalette.darkGray, atlas.findRegion("stat_unlock_icon"), ColoringApp.getInstance().fonts.getShadowFont(), ColoringApp.getInstance().fonts.getFont());
        coloringRow.setCollapse(0.6f);
        profile.add(coloringRow).width(Gdx.graphics.getWidth()).height(Gdx.graphics.getHeight() * 0.1f).left().row();

        InfoRow commentRow = new InfoRow(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.1f, tableBackground, ColorPalette.lightGray, "comments", "received", "1", ColorPalette.darkGray, atlas.findRegion("stat_comm_icon"), ColoringApp.getInstance().fonts.getShadowFont(), ColoringApp.getInstance().fonts.getFont());

        // Assigning contentPane here is required, since addHomeButton reads its style right after
        // buildLayout.
        return contentPane = new ScrollPane(profile);
    }

    @Override
    public void disposeResources() {
        // The atlas goes first, then the base class disposes the stage and batch.
        atlas.dispose();
        super.disposeResources();
    }
}
