/*
 * Builds a full-screen subscription dialog as one scene2d group: a close icon, a centered palette
 * icon with an optional sale badge, a column of five text lines, the purchase buttons and two
 * restore lines, plus an unsubscribe line near the bottom. ScreenRefs.screenshots flags decide
 * whether sale SKUs replace the regular ones and whether a rewarded video option appears. The
 * close icon, the restore lines, the purchase buttons' dismiss action and a finished rewarded
 * video each remove the dialog from its parent. draw clears the screen to white before drawing
 * children, so nothing drawn beneath it stays visible.
 */
package app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.bridge.Analytics;

import app.core.ColoringApp;
import app.core2.Assets;
import app.core2.ScreenRefs;
import app.core2.Texts;
import app.colorpicker.ActionButton;
import app.colorpicker.DialogOption;
import app.colorpicker.FitTextLabel;
import app.painting.FloatHolder;
import app.purchase.PurchaseStore;

public class PurchaseDialog extends Group {


    /**
     * A tenth of the screen height; it is the height of each option button and, at 5 percent, the
     * spacing between them, so 1920 gives 192 and 9.6.
     */
    int gap = Gdx.graphics.getHeight() / 10;

    /**
     * Completion action shared by the purchase buttons: it closes the dialog, shows a no-internet
     * toast only when both the services and the event handler report no connection, and logs the
     * network status either way.
     */
    private Runnable dismissAction = new Runnable() {
        @Override
        public void run() {
            remove();
            if(!ColoringApp.getServices().isNetworkAvailable() && !ColoringApp.getEventHandler().isReachable()){
                ColoringApp.getServices().showToast(Texts.get("NO_INTERNET"));
            }
            Analytics.logNetworkStatus(ColoringApp.getServices().isNetworkAvailable());
        }
    };
    VerticalGroup optionsGroup;

    public PurchaseDialog() {
        setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        optionsGroup = new VerticalGroup();
        Image exit = new Image(Assets.getCloseIcon());
        exit.setTouchable(Touchable.enabled);
        // The close icon is a square width/14 on a side (integer division, 1080 gives 77), inset
        // half a unit from the left and 1.5 units from the top.
        exit.setBounds(Gdx.graphics.getWidth() / 14 / 2,
                (float) (Gdx.graphics.getHeight() - (Gdx.graphics.getWidth() / 14 * 1.5)),
                Gdx.graphics.getWidth() / 14, Gdx.graphics.getWidth() / 14);
        exit.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                remove();
                Analytics.logPurchaseClosed();
            }
        });
        addActor(exit);
        Image icon = new Image(Assets.getPaletteIcon());
        int size = Gdx.graphics.getWidth() / 6;
        // A sixth of the width and centered (1080 gives 180 at x 450); its top sits where the
        // close icon's bottom edge is.
        icon.setBounds((Gdx.graphics.getWidth() - size) / 2,
                Gdx.graphics.getHeight() - size - (int) (Gdx.graphics.getWidth() / 14 * 1.5), size, size);
        addActor(icon);

        if(ScreenRefs.screenshots.isLocked()){
            Image image = new Image(Assets.getSaleIcon());
            // Scaled to the icon's size and placed at the icon's right edge, half way down it: x
            // 630 on a 1080 px wide screen.
            image.setScale(size/image.getWidth());
            image.setPosition((Gdx.graphics.getWidth()+size)/2,
                    Gdx.graphics.getHeight() - size/2 - (int) (Gdx.graphics.getWidth() / 14 * 1.5) );
            addActor(image);
        }


        int basePos = size / 2;
        VerticalGroup chapter = new VerticalGroup();
        // The column fills the space under the icon minus half an icon, with 10 px between its
        // children.
        chapter.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - size - (int) (Gdx.graphics.getWidth() / 14 * 1.5) - size / 2);
        chapter.space(10);
        // A single holder instance is passed to every text label in the dialog.
        FloatHolder labelScale = new FloatHolder(100);
        FitTextLabel paragraph = new FitTextLabel(Texts.get("PURCHASE_LINE1"), Color.BLACK, ColoringApp.getInstance().fonts.getFont(), labelScale);
        paragraph.setBounds(0, 0, Gdx.graphics.getWidth(), 20);
        chapter.addActor(paragraph);
        paragraph = new FitTextLabel(Texts.get("PURCHASE_LINE2"), Color.BLACK, ColoringApp.getInstance().fonts.getFont(), labelScale);
        paragraph.setBounds(0, 0, Gdx.graphics.getWidth(), 20);
        chapter.addActor(paragraph);
        paragraph = new FitTextLabel(Texts.get("PURCHASE_LINE3"), Color.BLACK, ColoringApp.getInstance().fonts.getFont(), labelScale);
        paragraph.setBounds(0, 0, Gdx.graphics.getWidth(), 20);
        chapter.addActor(paragraph);
        paragraph = new FitTextLabel(Texts.get("PURCHASE_LINE4"), Color.BLACK, ColoringApp.getInstance().fonts.getFont(), labelScale);
        paragraph.setBounds(0, 0, Gdx.graphics.getWidth(), 20);
        chapter.addActor(paragraph);
        paragraph = new FitTextLabel(Texts.get("PURCHASE_LINE5"), Color.BLACK, ColoringApp.getInstance().fonts.getFont(), labelScale);
        paragraph.setBounds(0, 0, Gdx.graphics.getWidth(), 20);
        chapter.addActor(paragraph);
        addSubscriptionOptions();
        optionsGroup.space(gap * 0.05f);
        optionsGroup.padTop(basePos);
        // Without the video option the bottom padding grows to 2.5 times basePos: a 180 px icon
        // gives 90 normally and 225 without video.
        optionsGroup.padBottom(!ScreenRefs.screenshots.isActive() ? (int) (basePos * 2.5) : basePos);
        chapter.addActor(optionsGroup);
        paragraph = new FitTextLabel(Texts.get("RESTORE_LINE1"), Color.BLACK, ColoringApp.getInstance().fonts.getFont(), labelScale);
        paragraph.setBounds(0, 0, Gdx.graphics.getWidth(), 20);
        paragraph.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                restorePurchases();
            }
        });
        chapter.addActor(paragraph);
        paragraph = new FitTextLabel(Texts.get("RESTORE_LINE2"), Color.BLACK, ColoringApp.getInstance().fonts.getFont(), labelScale);
        paragraph.setBounds(0, 0, Gdx.graphics.getWidth(), 20);
        paragraph.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                restorePurchases();
            }
        });
        chapter.addActor(paragraph);
        addActor(chapter);

        paragraph = new FitTextLabel(Texts.get("UNSUBSCRIBE_INFO"), Color.BLACK, ColoringApp.getInstance().fonts.getFont(), labelScale);
        // Placed absolutely at y 60 and 40 high, outside the column; a tap opens subscription
        // management at the URL from ScreenRefs.
        paragraph.setBounds(0, 60, Gdx.graphics.getWidth(), 40);
        paragraph.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ColoringApp.getServices().openManageSubscription(ScreenRefs.screenshots.getUnsubscribeUrl());

            }
        });
        addActor(paragraph);
    }

    private void addOption(DialogOption option) {
        option.setColor(Color.LIGHT_GRAY);
        optionsGroup.addActor(option);
    }

    /**
     * Buttons come in order: the optional video option, then month, then year. Each is 80 percent
     * of the screen wide and gap high, and each purchase button is given dismissAction.
     */
    private void addSubscriptionOptions() {
        FloatHolder size = new FloatHolder(2.5f);
        int maxHeight = gap;
        float w = Gdx.graphics.getWidth() * 0.8f;
        if (ScreenRefs.screenshots.isActive()) {
            addOption(createVideoButton(w, maxHeight));
        }else{
            optionsGroup.padBottom(maxHeight).invalidate();
        }

        if(ScreenRefs.screenshots.isLocked()) {
            addOption(new ActionButton(
                    "subscription.month.sale",
                    w,
                    maxHeight,
                    size,
                    dismissAction));
            addOption(new ActionButton(
                    "subscription.year.sale",
                    w,
                    maxHeight,
                    size,
                    dismissAction));
        }else {
            addOption(new ActionButton(
                    PurchaseStore.MONTH_SKU,
                    w,
                    maxHeight,
                    size,
                    dismissAction));
            addOption(new ActionButton(
                    PurchaseStore.YEAR_SKU,
                    w,
                    maxHeight,
                    size,
                    dismissAction));
        }

    }

    private DialogOption createVideoButton(float w, int maxHeight) {
        // Readiness is read once at construction, so the label and the disabled state stay as they
        // were even if a video loads later.
        boolean hasVideo = ColoringApp.getServices().isVideoReady();
        DialogOption option = new DialogOption(
                Texts.get(hasVideo ? "WATCH_VIDEO" : "NO_VIDEO_THIS_TIME"),
                w,
                maxHeight, true);
        //add click action
        option.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Acts only on touchUp events; once the rewarded video completes, the dialog is
                // removed and both the reward and the close are logged.
                if (event.getType() == InputEvent.Type.touchUp) {
                    ColoringApp.getServices().showRewardedVideo(
                            new Runnable() {
                                @Override
                                public void run() {
                                    remove();//hide view
                                    Analytics.logReward("rewarded.video.tokens", "purchase");
                                    Analytics.logVideoClosed();
                                }
                            }
                    );
                }
            }
        });
        if (!hasVideo)
            option.disable();
        return option;
    }

    /**
     * The restore request and event are sent, then the dialog closes without waiting for a result.
     */
    private void restorePurchases() {
        ColoringApp.getEventHandler().restorePurchases();
        ColoringApp.getEventHandler().sendRestoreEvent();
        remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // end flushes the sprites already queued in the batch so the following glClear erases them
        // too; begin reopens the batch for the children.
        batch.end();
        batch.begin();
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        super.draw(batch, parentAlpha);

    }


}
