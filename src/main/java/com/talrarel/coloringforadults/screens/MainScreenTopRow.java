/*
 * Builds a three-tab navigation row as a scene2d Table. Each tab is an ImageButton sized from the
 * screen dimensions, and each carries a LabeledImage of icon and translated label as a child
 * actor. The constructor runs build, which creates the buttons and items, lays them out in one row
 * and attaches click listeners. It then calls setActive, so the tab named by the ActiveButton
 * argument starts checked with its accent-coloured active icon. Clicking a tab notifies the app
 * services and then either replaces the screen or opens inspiration.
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

public class MainScreenTopRow extends Table {

    /**
     * Selects which tab setActive checks and highlights; every constant has its own case in
     * setActive's switch.
     */
    public enum ActiveButton {
        LIBRARY,
        GALLERY,
        INSPIRE
    }

    public MainScreenTopRow(ActiveButton activeButton) {
        build(activeButton);
    }

    /**
     * Package-private, so code in the same package can reach the buttons; build assigns them
     * before setActive reads them.
     */
    ImageButton libraryButton;
    ImageButton galleryButton;
    ImageButton inspireButton;

    /**
     * Icon-and-label actors shown inside the buttons; setActive swaps their image and label
     * colour.
     */
    private LabeledImage categoriesItem;
    private LabeledImage downloadItem;
    private LabeledImage inspiredItem;
    private LabeledImage myPicturesItem;

    /**
     * Creates a new style and new drawables on each call, so the min-size changes createButton
     * makes to one button's images do not reach another button. topLayer fills imageUp, and
     * bottomLayer fills both imageDown and imageChecked.
     */
    private ImageButton.ImageButtonStyle createStyle(TextureRegion topLayer, TextureRegion bottomLayer) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
        style.imageUp = new TextureRegionDrawable(topLayer);
        style.imageDown = new TextureRegionDrawable(bottomLayer);
        style.imageChecked = new TextureRegionDrawable(bottomLayer);

        // Flipping on both axes turns the region upside down and mirrors it; the bar serves as
        // both up and down backgrounds and the green bar as the checked one, so only the checked state
        // changes the background.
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
     * Scales the icon drawables to 70% of the button height while keeping imageUp's aspect ratio.
     * The same width goes to the down and checked images, so they take the up image's proportions.
     */
    private ImageButton createButton(float width, float height, TextureRegion topLayer, TextureRegion bottomLayer) {
        ImageButton button = new ImageButton(createStyle(topLayer, bottomLayer));
        button.setColor(Color.WHITE);
        button.setSize(width, height);

        float heightIcon = height * 0.7f;
        // This must be read before imageUp's min height is overwritten, because it uses imageUp's
        // original min width and height; e.g. a region 64 wide and 32 high in a 240-pixel button
        // gives heightIcon 168 and width 336.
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
     * Returns all four items to dark gray with their inactive icons and unchecks all three buttons
     * before the switch, so only the chosen tab stays highlighted even on a repeat call. A null
     * argument makes the switch throw NullPointerException.
     */
    private void setActive(ActiveButton activeButton) {
        categoriesItem.setLabelColor(ColorPalette.darkGray);
        categoriesItem.setImage(Assets.findInTopbar("categories_icon"));

        downloadItem.setLabelColor(ColorPalette.darkGray);
        downloadItem.setImage(Assets.findInTopbar("download_icon"));

        inspiredItem.setLabelColor(ColorPalette.darkGray);
        inspiredItem.setImage(Assets.findInTopbar("inspired_icon"));

        myPicturesItem.setLabelColor(ColorPalette.darkGray);
        myPicturesItem.setImage(Assets.findInTopbar("my_pictures_icon"));


        galleryButton.setChecked(false);
        libraryButton.setChecked(false);
        inspireButton.setChecked(false);

        switch (activeButton) {
            case LIBRARY:
                libraryButton.setChecked(true);

                categoriesItem.setLabelColor(ColorPalette.accentColor);
                categoriesItem.setImage(Assets.findInTopbar("categories_icon_active"));
                break;
            case GALLERY:
                galleryButton.setChecked(true);

                myPicturesItem.setLabelColor(ColorPalette.accentColor);
                myPicturesItem.setImage(Assets.findInTopbar("my_pictures_icon_active"));

                break;
            case INSPIRE:
                inspireButton.setChecked(true);

                inspiredItem.setLabelColor(ColorPalette.accentColor);
                inspiredItem.setImage(Assets.findInTopbar("inspired_icon_active"));
                break;
        }

    }

    private void build(ActiveButton activeButton) {
        // getWidth and getHeight return ints, so these divisions truncate before widening to
        // float: a 1080x1920 screen gives 360 by 240, and a width of 1081 still gives 360.
        final float buttonWidth = Gdx.graphics.getWidth() / 3;
        final float buttonHeight = Gdx.graphics.getHeight() / 8;

        // One region is shared by all three buttons as both top and bottom layer; createStyle
        // wraps it in separate drawables each time, so per-button sizing stays separate.
        TextureRegion whiteTexture = new TextureRegion(Assets.getWhiteTexture());
        libraryButton = createButton(buttonWidth, buttonHeight, whiteTexture, whiteTexture);
        galleryButton = createButton(buttonWidth, buttonHeight, whiteTexture, whiteTexture);
        inspireButton = createButton(buttonWidth, buttonHeight, whiteTexture, whiteTexture);

        final float itemTopPadding = buttonHeight * 0.15f; //moves content from the bottom of the button
        {
            // Each item is given 65% of the button height and placed 15% up from the button's
            // bottom; for a 240-pixel button that is 156 and 36.
            float buttonIconHeight = buttonHeight * 0.65f;
            categoriesItem = new LabeledImage(Assets.findInTopbar("categories_icon"), Texts.get("MAIN_MENU_TOP_BAR_CATEGORY"), ColorPalette.darkGray, buttonWidth, buttonIconHeight, 0.7f, 0.12f);
            categoriesItem.setPosition(0, itemTopPadding);
            libraryButton.addActor(categoriesItem);

            // created for the active-state update but not shown on any button
            downloadItem = new LabeledImage(Assets.findInTopbar("download_icon"), Texts.get("MAIN_MENU_TOP_BAR_DOWNLOAD"), ColorPalette.darkGray, buttonWidth, buttonIconHeight, 0.7f, 0.12f);
            downloadItem.setPosition(0, itemTopPadding);

            inspiredItem = new LabeledImage(Assets.findInTopbar("inspired_icon"), Texts.get("MAIN_MENU_TOP_BAR_GET_INSPIRED"), ColorPalette.darkGray, buttonWidth, buttonIconHeight, 0.7f, 0.12f);
            inspiredItem.setPosition(0, itemTopPadding);
            inspireButton.addActor(inspiredItem);

            myPicturesItem = new LabeledImage(Assets.findInTopbar("my_pictures_icon"), Texts.get("MAIN_MENU_TOP_BAR2_MY_PICTURES"), ColorPalette.darkGray, buttonWidth, buttonIconHeight, 0.7f, 0.12f);
            myPicturesItem.setPosition(0, itemTopPadding);
            galleryButton.addActor(myPicturesItem);
        }

        // Cells are added left to right in this order, and the cell width and height are the size
        // the table lays each button out at.
        add(libraryButton).width(buttonWidth).height(buttonHeight);
        add(galleryButton).width(buttonWidth).height(buttonHeight);
        add(inspireButton).width(buttonWidth).height(buttonHeight);

        // Each listener acts only when the event type is touchUp and notifies the services before
        // switching. The library tab reports through onPrimaryTabClicked and builds a new
        // MainScreen on every click, even when it is already the active tab.
        libraryButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == InputEvent.Type.touchUp) {
                    ColoringApp.getServices().onPrimaryTabClicked();
                    ColoringApp.switchScreen(new MainScreen());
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

        // The inspire tab switches no screen here; after onTabClicked it hands off to the
        // services' openInspiration.
        inspireButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == InputEvent.Type.touchUp) {
                    ColoringApp.getServices().onTabClicked();
                    ColoringApp.getServices().openInspiration();
                }
            }
        });

        // Must stay last, because it dereferences every button and item field assigned above.
        setActive(activeButton);
    }
}
