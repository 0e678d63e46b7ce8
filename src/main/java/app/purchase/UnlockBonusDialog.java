/*
 * Builds a modal announcing that a category was unlocked, with three text lines and OPEN and CLOSE
 * buttons. Its size is computed from the screen width in the constructor and reported through
 * getPrefWidth and getPrefHeight, so layout follows those values rather than the content. OPEN
 * either switches straight to the category's screen or, for a category that is not bundled, shows
 * a loading overlay while the category loads and switches on success. CLOSE removes the dialog.
 */
package app.purchase;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.galratec.framework.coloring.dynamicCategories.Category;

import app.bridge.ActionCallback;
import app.colorpicker.DialogOption;
import app.colorpicker.LoadingOverlay;
import app.colorpicker.FitTextLabel;
import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.Texts;
import app.painting.FloatHolder;
import app.screens.CategoryScreen;

public abstract class UnlockBonusDialog extends Dialog {
    /**
     * These defaults are replaced in the constructor, and the height stays at 0.77 of the width.
     */
    float dialogWidth = 1000;
    float spacing = 30;
    String titleText = "Unlock new category!";
    float dialogHeight = dialogWidth * 0.77f;

    public UnlockBonusDialog(Skin uiSkin, Category category) {
        super("", uiSkin, "confirm");

        // Example: a screen 1280 pixels wide gives a width of 1024 and a height of about 788.5.
        dialogWidth = Gdx.graphics.getWidth() * 0.8f;
        dialogHeight = dialogWidth * 0.77f;

        // The nine-patch image is added first and sent to the back, so the tables draw over it.
        addBackground();

        getButtonTable().setWidth(dialogWidth * 0.8f);
        getContentTable().setWidth(dialogWidth * 0.8f);

        getButtonTable().padBottom(dialogHeight * 0.1f);

        applyBackground();

        // Each line gets the full dialog width and a fifth of its height. The second line starts
        // with the category name.
        getContentTable().add(createTextLabel(Texts.get("BONUS_LINE1"))).width(dialogWidth).height(dialogHeight / 5).row();
        getContentTable().add(createTextLabel(category.getName() + " " + Texts.get("BONUS_LINE2"))).width(dialogWidth).height(dialogHeight / 5).row();
        getContentTable().add(createTextLabel(Texts.get("BONUS_LINE3"))).width(dialogWidth).height(dialogHeight / 5).row();

        FloatHolder scaleHolder = new FloatHolder(1.0f);

        // Button height is twice the height of titleText set in the app font, so it scales with
        // the font rather than with the dialog.
        float textHeight = measureTextHeight(dialogWidth, ColoringApp.getInstance().fonts.getFont());
        float buttonHeight = textHeight * 2;

        DialogOption openButton = new DialogOption("OPEN", this.dialogWidth / 3, buttonHeight, false, scaleHolder);
        // Padding of a sixth of the width sits on both sides of OPEN and to the right of CLOSE.
        getButtonTable().add(openButton).pad(0, dialogWidth / 6, 10, dialogWidth / 6).width(dialogWidth / 3).height(buttonHeight);

        openButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Acts only when the event is a touch-up.
                if (event.getType() == InputEvent.Type.touchUp) {
                    if (category.isBundled()) {
                        ColoringApp.getServices().hideBanner();
                        ColoringApp.switchScreen(new CategoryScreen(category));
                    } else {
                        // The overlay is added to the dialog's parent. The failure path removes it
                        // again and shows a no-internet toast.
                        final LoadingOverlay loadingOverlay = new LoadingOverlay(false);
                        getParent().addActor(loadingOverlay);

                        category.load(new ActionCallback() {
                            @Override
                            public void onSuccess() {
                                openCategory();
                            }

                            @Override
                            public void onFailure() {
                                loadingOverlay.remove();
                                ColoringApp.getServices().showToast(Texts.get("NO_INTERNET"));
                            }
                        });
                    }
                }
            }

            private void openCategory() {
                // The switch is posted with Gdx.app.postRunnable so that it runs on the render
                // thread, whatever thread calls onSuccess.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ColoringApp.getServices().hideBanner();
                        ColoringApp.switchScreen(new CategoryScreen(category));
                    }
                });
            }
        });

        FloatHolder closeScale = new FloatHolder(10f);
        DialogOption closeButton = new DialogOption("CLOSE", this.dialogWidth / 3, buttonHeight, false, closeScale);
        getButtonTable().add(closeButton).pad(0, 0, 10, dialogWidth / 6).width(dialogWidth / 3).height(buttonHeight);

        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Removing the dialog from its parent is the only effect of CLOSE.
                UnlockBonusDialog.this.remove();
            }
        });

        // Called once both buttons exist, so their labels can be sized together.
        FitTextLabel.equalizeSizes(openButton.getLabel(), closeButton.getLabel());
    }

    /**
     * Measures titleText as a single line in the given font.
     */
    private float measureTextHeight(float boundWidth, BitmapFont font) {
        GlyphLayout glyphLayout = new GlyphLayout();
        glyphLayout.setText(font, titleText);
        return glyphLayout.height;
    }

    /**
     * The label is fitted to dialogWidth while it still holds a fixed sample string; the real text
     * is set only afterwards.
     */
    private Actor createTextLabel(String text) {
        FloatHolder scaleHolder = new FloatHolder(100.0f);
        FitTextLabel label = new FitTextLabel("some static sample text to scale", Color.BLACK,
                ColoringApp.getInstance().fonts.getFont(), scaleHolder);

        label.fitWidth(dialogWidth);

        label.updateText(text, false);
        return label;
    }


    //background for dialog
    private void applyBackground() {
        // Replaces the style's background drawable with the plain white texture and applies the
        // style again.
        WindowStyle style = getStyle();
        style.background = new TextureRegionDrawable(new TextureRegion(Assets.getWhiteTexture()));
        setStyle(style);
    }

    //BACKGROUND for message window
    protected void addBackground() {
        // The nine-patch keeps its 20-pixel borders unstretched while the middle stretches to the
        // full dialog bounds.
        NinePatchDrawable drawable = new NinePatchDrawable(new NinePatch(new TextureRegion(Assets.getDialogBackground()),
                20, 20, 20, 20));
        Image bg = new Image(drawable);
        bg.setBounds(0, 0, dialogWidth, dialogHeight);
        this.addActor(bg);
        bg.toBack();
    }

    @Override
    public float getPrefHeight() {
        // Reports the size computed in the constructor, not one measured from the content.
        return dialogHeight;
    }

    @Override
    public float getPrefWidth() {
        return dialogWidth;
    }
}
