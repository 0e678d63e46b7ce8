/*
 * Builds a four-tab navigation row as a scene2d Table, with the same structure as
 * MainScreenTopRow. Each tab is an ImageButton sized from the screen and holds a LabeledImage
 * child; the buttons are laid out in one row with click listeners. setActive runs last to check
 * and highlight the tab named by the constructor's ActiveButton. The tabs appear left to right as
 * gallery, share, favorites, user, which differs from the order the fields are declared. Clicking
 * a tab notifies the app services and then switches to a new screen for that tab, with favorites
 * being the tab that reports as primary.
 */
package com.talrarel.coloringforadults.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import app.colorpicker.LabeledImage;
import app.core.ColorPalette;
import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.Texts;

public class MiddleScreenTopRow extends Table {

    /**
     * setActive maps USER, SHARE, GALLERY and LIKE to userButton, shareButton, galleryButton and
     * favoritesButton; every constant has a case there.
     */
    public enum ActiveButton {
        USER,
        SHARE,
        GALLERY,
        LIKE
    }

    public MiddleScreenTopRow(ActiveButton activeButton) {
        build(activeButton);
    }

    /**
     * Package-private; build assigns each one before setActive dereferences them.
     */
    ImageButton galleryButton;
    ImageButton favoritesButton;
    ImageButton shareButton;
    ImageButton userButton;

    /**
     * Each item is added as a child of its matching button and restyled by setActive.
     */
    private LabeledImage myPicturesItem;
    private LabeledImage favoritesItem;
    private LabeledImage sharedItem;
    private LabeledImage profileItem;

    /**
     * Creates a new style and drawables on each call, so one button's icon resizing in
     * createButton does not reach another. Both bars are flipped on both axes. bar backs the up
     * and down states and greenBar the checked state, so only checking changes the background.
     */
    private ImageButton.ImageButtonStyle createStyle(TextureRegion topLayer, TextureRegion bottomLayer) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = new TextureRegionDrawable(topLayer);
        style.imageDown = new TextureRegionDrawable(bottomLayer);
        style.imageChecked = new TextureRegionDrawable(bottomLayer);

        TextureRegion bar = new TextureRegion(Assets.getBarTexture());
        bar.flip(true, true);

        TextureRegion greenBar = new TextureRegion(Assets.getGreenBarTexture());
        greenBar.flip(true, true);
        style.down = new TextureRegionDrawable(bar);
        style.up = new TextureRegionDrawable(bar);
        style.checked = new TextureRegionDrawable(greenBar);

        return style;
    }

    /**
     * Scales the icon drawables to 70% of the button height. The width comes from imageUp's
     * original aspect ratio and is applied to the down and checked images as well.
     */
    private ImageButton createButton(float width, float height, TextureRegion topLayer, TextureRegion bottomLayer) {
        ImageButton button = new ImageButton(createStyle(topLayer, bottomLayer));
        button.setColor(Color.WHITE);
        button.setSize(width, height);

        float heightIcon = height * 0.7f;
        // Read before setMinHeight below changes imageUp; e.g. a region 64 wide and 32 high in a
        // 160-pixel button gives heightIcon 112 and width 224.
        float widthIconUp = button.getStyle().imageUp.getMinWidth() * heightIcon / button.getStyle().imageUp.getMinHeight();
        button.getStyle().imageUp.setMinHeight(heightIcon);
        button.getStyle().imageUp.setMinWidth(widthIconUp);

        button.getStyle().imageDown.setMinHeight(heightIcon);
        button.getStyle().imageDown.setMinWidth(widthIconUp);

        button.getStyle().imageChecked.setMinHeight(heightIcon);
        button.getStyle().imageChecked.setMinWidth(widthIconUp);
        return button;
    }

    /**
     * Unchecks all four buttons and returns all four items to dark gray with their inactive icons,
     * so only the chosen tab is highlighted even on a repeat call. The switch then checks one
     * button and gives its item the accent colour and the active icon. A null argument throws
     * NullPointerException at the switch.
     */
    private void setActive(ActiveButton activeButton) {
        myPicturesItem.setLabelColor(ColorPalette.darkGray);
        myPicturesItem.setImage(Assets.findInTopbar("my_pictures_icon"));

        favoritesItem.setLabelColor(ColorPalette.darkGray);
        favoritesItem.setImage(Assets.findInTopbar("favorites_icon"));

        sharedItem.setLabelColor(ColorPalette.darkGray);
        sharedItem.setImage(Assets.findInTopbar("shared_icon"));

        profileItem.setLabelColor(ColorPalette.darkGray);
        profileItem.setImage(Assets.findInTopbar("my_profile_icon"));


        galleryButton.setChecked(false);
        favoritesButton.setChecked(false);
        shareButton.setChecked(false);
        userButton.setChecked(false);

        switch (activeButton) {
            case USER:
                userButton.setChecked(true);

                profileItem.setLabelColor(ColorPalette.accentColor);
                profileItem.setImage(Assets.findInTopbar("my_profile_icon_active"));
                break;
            case GALLERY:
                galleryButton.setChecked(true);

                myPicturesItem.setLabelColor(ColorPalette.accentColor);
                myPicturesItem.setImage(Assets.findInTopbar("my_pictures_icon_active"));

                break;
            case LIKE:
                favoritesButton.setChecked(true);

                favoritesItem.setLabelColor(ColorPalette.accentColor);
                favoritesItem.setImage(Assets.findInTopbar("favorites_icon_active"));
                break;
            case SHARE:
                shareButton.setChecked(true);

                sharedItem.setLabelColor(ColorPalette.accentColor);
                sharedItem.setImage(Assets.findInTopbar("shared_icon_active"));
                break;
        }

    }

    private void build(ActiveButton activeButton) {
        // Width uses float division and height integer division: a 1080x1920 screen gives about
        // 257.14 by 160. The four cells then total about 1028.6, less than the screen width.
        final float buttonWidth = Gdx.graphics.getWidth() / 4.2f;
        final float buttonHeight = Gdx.graphics.getHeight() / 12;

        // One region serves as both layers for all four buttons; each createButton call wraps it
        // in its own drawables.
        TextureRegion whiteTexture = new TextureRegion(Assets.getWhiteTexture());
        galleryButton = createButton(buttonWidth, buttonHeight, whiteTexture, whiteTexture);
        favoritesButton = createButton(buttonWidth, buttonHeight, whiteTexture, whiteTexture);
        shareButton = createButton(buttonWidth, buttonHeight, whiteTexture, whiteTexture);
        userButton = createButton(buttonWidth, buttonHeight, whiteTexture, whiteTexture);

        final float itemTopPadding = buttonHeight * 0.15f; //moves content from the bottom of the button
        {
            // Items are given 75% of the button height and sit 15% up from its bottom; for a
            // 160-pixel button that is 120 and 24.
            float buttonIconHeight = buttonHeight * 0.75f;
            myPicturesItem = new LabeledImage(Assets.findInTopbar("my_pictures_icon"), Texts.get("MAIN_MENU_TOP_BAR2_MY_PICTURES"), ColorPalette.darkGray, buttonWidth, buttonIconHeight, 0.75f, 0.05f);
            myPicturesItem.setPosition(0, itemTopPadding);
            galleryButton.addActor(myPicturesItem);

            favoritesItem = new LabeledImage(Assets.findInTopbar("favorites_icon"), Texts.get("MAIN_MENU_TOP_BAR2_FAVORITES"), ColorPalette.darkGray, buttonWidth, buttonIconHeight, 0.75f, 0.05f);
            favoritesItem.setPosition(0, itemTopPadding);
            favoritesButton.addActor(favoritesItem);

            sharedItem = new LabeledImage(Assets.findInTopbar("shared_icon"), Texts.get("MAIN_MENU_TOP_BAR2_SHARED"), ColorPalette.darkGray, buttonWidth, buttonIconHeight, 0.75f, 0.05f);
            sharedItem.setPosition(0, itemTopPadding);
            shareButton.addActor(sharedItem);

            profileItem = new LabeledImage(Assets.findInTopbar("my_profile_icon"), Texts.get("MAIN_MENU_TOP_BAR2_MY_PROFILE"), ColorPalette.darkGray, buttonWidth, buttonIconHeight, 0.75f, 0.05f);
            profileItem.setPosition(0, itemTopPadding);
            userButton.addActor(profileItem);
        }

        // The cell order sets the on-screen order: gallery, share, favorites, user. The cell width
        // and height are what the table lays each button out at.
        add(galleryButton).width(buttonWidth).height(buttonHeight);
        add(shareButton).width(buttonWidth).height(buttonHeight);
        add(favoritesButton).width(buttonWidth).height(buttonHeight);
        add(userButton).width(buttonWidth).height(buttonHeight);

        // Favorites is the tab here that reports onPrimaryTabClicked. Like the others, it acts
        // only on touchUp and builds a new screen on every click, even when it is already active.
        favoritesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == InputEvent.Type.touchUp) {
                    ColoringApp.getServices().onPrimaryTabClicked();
                    ColoringApp.switchScreen(new LikeScreen());
                }
            }
        });
        // In each listener the services call comes before the screen switch.
        shareButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == InputEvent.Type.touchUp) {
                    ColoringApp.getServices().onTabClicked();
                    ColoringApp.switchScreen(new SharedScreen());
                }
            }
        });
        galleryButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == InputEvent.Type.touchUp) {

                    ColoringApp.getServices().onTabClicked();
                    ColoringApp.switchScreen(new GalleryScreen());
                }
            }
        });
        // The profile tab switches to a new ProfileScreen after onTabClicked.
        userButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == InputEvent.Type.touchUp) {
                    ColoringApp.getServices().onTabClicked();
                    ColoringApp.switchScreen(new ProfileScreen());
                }
            }
        });

        // Must stay last, because it uses every button and item field assigned above.
        setActive(activeButton);
    }


}
