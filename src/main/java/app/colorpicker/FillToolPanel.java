/*
 * A toolbar widget for a coloring screen that builds dropdown selectors, slider popup buttons, a
 * picker image and image buttons, then forwards each user choice to a ToolListener. It stores the
 * chosen tool and its values in the "controls" preferences so restoreLastTool can bring them back
 * later. setActiveActor tints the controls to mark the current tool, and layout places the
 * children in slots following the order in which they were added. setListener must be called
 * before restoreLastTool or any brush, rubber or fill selection, because those call the listener
 * directly.
 */
package app.colorpicker;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.galratec.framework.coloring.tools.ImageFloodTool;

import app.prefs.Analytics;
import app.core2.Assets;

import java.util.Iterator;

public class FillToolPanel extends WidgetGroup {
    /**
     * Column count used by layout to divide the width: 8 when the extra button exists, otherwise
     * 7, which equals the number of non-backdrop children.
     */
    private static final int columnCount = hasExtraButton() ? 8 : 7;
    /**
     * Number of children laid out from the left edge: menu and reset, plus the extra button
     * between them when it exists. The remaining five children are placed from the right edge.
     */
    private static final int leftSlots = hasExtraButton() ? 3 : 2;
    /**
     * Tint for inactive controls.
     */
    public static final Color TRANSLUCENT_BLACK = new Color(0, 0, 0, 0.5f);
    /**
     * Tint for the picker or rubber when it is the active tool; other active controls take
     * brushColor instead.
     */
    public static final Color OPAQUE_BLACK = new Color(0, 0, 0, 1);
    private DropdownSelector menuSelector;
    private SliderPopupButton brushSlider;
    private DropdownSelector fillSelector;
    private Image pickerImage;
    private SliderPopupButton rubberSlider;
    private ImageButton undoButton;
    private ImageButton resetButton;
    /**
     * Last actor passed to setActiveActor; setBrushColor passes it in again so the new color is
     * applied.
     */
    Actor activeActor;
    private ImageButton extraButton;
    private Image backdrop;

    private ToolListener listener;
    /**
     * Undo "up" drawable, put back into the undo style whenever undo is enabled.
     */
    SpriteDrawable normalDrawable = null;
    Color brushColor = Color.RED;
    /**
     * Stores the keys "brush", "rubber", "fillActorType" and "lastTool", where 0 means fill, 1
     * brush and 2 rubber.
     */
    Preferences prefs = Gdx.app.getPreferences("controls");

    /**
     * Controls must exist before listeners are bound. The backdrop is added after them, so toBack
     * moves it to the first child and it draws behind the icons.
     */
    public FillToolPanel() {
        createControls();
        addBackdrop();
        bindListeners();
        backdrop.toBack();
    }

    /**
     * Marks the rubber active, notifies the listener, and saves the value with lastTool 2 so
     * restoreLastTool reselects the rubber.
     */
    private void selectRubber(float value) {
        setActiveActor(rubberSlider);
        listener.onRubberSelected(value);
        prefs.putFloat("rubber", value);
        prefs.putInteger("lastTool", 2);
        prefs.flush();
    }

    private void addBackdrop() {
        addActor(backdrop = new Image(Assets.getPaletteBackground()) {
            @Override
            public Actor hit(float x, float y, boolean touchable) {
                // Returning null lets touches pass through the backdrop instead of being taken by
                // it.
                return null;
            }
        });
    }

    private void bindListeners() {
        brushSlider.setListener(new SliderPopupButton.ValueListener() {
            @Override
            public void onValue(float value) {
                selectBrush(value);
            }
        });
        // A plain click reselects the brush with its last saved value, or 0.5 if none was saved.
        brushSlider.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectBrush(prefs.getFloat("brush", 0.5f));
            }
        });
        menuSelector.setListener(new DropdownSelector.SelectListener() {
            @Override
            public void onSelect(int index) {
                // Indices follow menuListRegions: 0 save, 1 share, 2 clean all. Any other index is
                // ignored.
                if (index == 0) listener.onSaveSelected();
                else if (index == 1) listener.onShareSelected();
                else if (index == 2) listener.onCleanAllSelected();
            }
        });
        fillSelector.setListener(new DropdownSelector.SelectListener() {
            @Override
            public void onSelect(int index) {
                // Index 1 maps to HORIZONTAL and index 2 to VERTICAL. The icon list in
                // createControls puts the horizontal icon at 1 and the vertical icon at 2.
                if (index == 0) selectFloodType(ImageFloodTool.FLOODTYPE.NORMAL);
                else if (index == 1) selectFloodType(ImageFloodTool.FLOODTYPE.HORIZONTAL);
                else if (index == 2) selectFloodType(ImageFloodTool.FLOODTYPE.VERTICAL);
                else if (index == 3) selectFloodType(ImageFloodTool.FLOODTYPE.CIRCLE);
                // The index is saved even if it matched no flood type; createControls reads it
                // back as the initial selection.
                prefs.putInteger("fillActorType", index);
                prefs.flush();
                setActiveActor(fillSelector);
                fillSelector.setChecked(true);
            }
        });
        undoButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    // Undo is forwarded only on touchUp and only once a listener is set.
                    if (event.getType() == InputEvent.Type.touchUp) {
                        listener.onUndoClicked();
                    }
                }
            }
        });
        resetButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    if (event.getType() == InputEvent.Type.touchUp) {
                        listener.onResetClicked();
                    }
                }
            }
        });
        rubberSlider.setListener(new SliderPopupButton.ValueListener() {
            @Override
            public void onValue(float value) {
                selectRubber(value);
            }
        });
        rubberSlider.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getType() == InputEvent.Type.touchUp) {
                    // A click on the rubber reuses the last saved rubber value.
                    selectRubber(prefs.getFloat("rubber", 0.5f));
                }
            }
        });

        pickerImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (listener != null) {
                    if (event.getType() == InputEvent.Type.touchUp) {
                        setActiveActor(pickerImage);
                        listener.onPickerSelected();
                    }
                }
            }
        });

        // The extra button is only created when hasExtraButton is true, so binding is skipped on
        // other platforms.
        if ((hasExtraButton()) && extraButton != null) {
            extraButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // This handler calls the listener without a null check, unlike undo, reset
                    // and picker.
                    listener.onExtraButtonClicked();
                }
            });
        }
    }

    /**
     * True only on iOS or Desktop. The static fields call it during class initialization, so
     * Gdx.app must already be set by then.
     */
    private static boolean hasExtraButton() {
        return Gdx.app.getType() == Application.ApplicationType.iOS || Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    private void createControls() {
        TextureRegion fillIconRegion = Assets.findToolRegion("fill");
        TextureRegion fillCheckedIconRegion = Assets.findToolRegion("fill");
        TextureRegion[] fillListIconRegions = new TextureRegion[]{
                Assets.findToolRegion("regularFlood"),
                Assets.findToolRegion("horisontalFlood"),
                Assets.findToolRegion("verticalFlood"),
                Assets.findToolRegion("radialFlood")
        };
        fillSelector = new DropdownSelector(fillIconRegion, fillCheckedIconRegion, fillListIconRegions);
        // The saved fill index becomes the initial selection; restoreLastTool reads it back
        // through selectedIndex.
        int fillIndex = prefs.getInteger("fillActorType", 0);
        fillSelector.setSelectedIndex(fillIndex);
        // Padding and spacing scale with screen height, for example 1080 / 24 = 45 pixels on a
        // 1080-pixel-high screen.
        int listPadding = Gdx.graphics.getHeight() / 24;
        fillSelector.setListPadding(listPadding);
        fillSelector.setListSpacing(listPadding);
        fillSelector.setKeepSelection(true);
        // Set early; the setActiveActor call at the end of this method sets it again once every
        // tinted control exists.
        activeActor = fillSelector;

        Texture brushIcon = Assets.getLibraryIcon();
        TextureRegion brushIconRegion = new TextureRegion(brushIcon);
        float brushValue = prefs.getFloat("brush", 0.5f);
        brushSlider = new SliderPopupButton(brushIconRegion, brushValue);
        brushSlider.setColor(TRANSLUCENT_BLACK);

        TextureRegion menuRegion = Assets.findToolRegion("menu");
        TextureRegion menuCheckedRegion = Assets.findToolRegion("menu");
        TextureRegion[] menuListRegions = new TextureRegion[]{
                Assets.getSaveRegion(false),
                Assets.getShareRegion(false),
                Assets.getCleanAllRegion(false)
        };

        menuSelector = new DropdownSelector(menuRegion, menuCheckedRegion, menuListRegions);
        // The menu starts at index 1; keepSelection false below means a pick is not kept as the
        // shown selection.
        menuSelector.setSelectedIndex(1);
        menuSelector.setListPadding(listPadding);
        menuSelector.setListSpacing(listPadding);
        menuSelector.setKeepSelection(false);
        TextureRegion pickerRegion = Assets.findToolRegion("picker");
        pickerImage = new Image(pickerRegion);
        TextureRegion rubberIconRegion = Assets.findToolRegion("rubber");
        float rubberValue = prefs.getFloat("rubber", 0.5f);
        rubberSlider = new SliderPopupButton(rubberIconRegion, rubberValue);

        TextureAtlas.AtlasRegion undoRegion = Assets.getUndoRegion(false);
        Sprite sprite = new Sprite(undoRegion);
        normalDrawable = new SpriteDrawable(sprite);

        // Undo starts without up or down drawables. setUndoDisabled fills in "up", and the style's
        // disabled drawable is set here.
        undoButton = new ImageButton((Drawable) null, (Drawable) null);
        Button.ButtonStyle undoButtonStyle = undoButton.getStyle();
        TextureAtlas.AtlasRegion undoDisabledRegion = Assets.getUndoDisabledRegion();
        Sprite disabledSprite = new Sprite(undoDisabledRegion);
        undoButtonStyle.disabled = new SpriteDrawable(disabledSprite);
        TextureAtlas.AtlasRegion resetAtlasRegion = Assets.getResetRegion(false);
        Sprite resetUpSprite = new Sprite(resetAtlasRegion);
        SpriteDrawable resetUpDrawable = new SpriteDrawable(resetUpSprite);
        TextureAtlas.AtlasRegion resetDownAtlasRegion = Assets.getResetRegion(true);
        Sprite resetDownSprite = new Sprite(resetDownAtlasRegion);
        SpriteDrawable resetDownDrawable = new SpriteDrawable(resetDownSprite);
        resetButton = new ImageButton(resetUpDrawable, resetDownDrawable);

        // The order of addActor calls decides each control's layout slot. The menu goes first, the
        // extra button second when present, then reset, undo and picker.
        addActor(menuSelector);

        if (hasExtraButton()) {
            TextureAtlas.AtlasRegion backAtlasRegion = Assets.getBackRegion(false);
            Sprite backUpSprite = new Sprite(backAtlasRegion);
            SpriteDrawable backUpDrawable = new SpriteDrawable(backUpSprite);
            TextureAtlas.AtlasRegion backDownAtlasRegion = Assets.getBackRegion(true);
            Sprite backDownSprite = new Sprite(backDownAtlasRegion);
            SpriteDrawable backDownDrawable = new SpriteDrawable(backDownSprite);
            extraButton = new ImageButton(backUpDrawable, backDownDrawable);
            addActor(extraButton);
        }

        addActor(resetButton);
        addActor(undoButton);
        addActor(pickerImage);
        addActor(rubberSlider);
        addActor(fillSelector);
        addActor(brushSlider);

        // Must run after brushSlider, fillSelector, menuSelector, rubberSlider and pickerImage
        // exist, because setActiveActor tints all five.
        setActiveActor(fillSelector);
    }

    public boolean isUndoDisabled() {
        return undoButton.isDisabled();
    }

    public void restoreLastTool() {
        // A missing key gives 0, so the fill tool is restored. A value outside 0 to 2 changes
        // nothing.
        int lastTool = prefs.getInteger("lastTool", 0);
        switch (lastTool) {
            case 0:
                // Maps the fill index to a flood type the same way the fill selector listener
                // does; an index outside 0 to 3 skips the listener call but still activates the
                // fill selector.
                int fillIndex = fillSelector.selectedIndex;
                if (fillIndex == 0) {
                    selectFloodType(ImageFloodTool.FLOODTYPE.NORMAL);
                } else if (fillIndex == 1) {
                    selectFloodType(ImageFloodTool.FLOODTYPE.HORIZONTAL);
                } else if (fillIndex == 2) {
                    selectFloodType(ImageFloodTool.FLOODTYPE.VERTICAL);
                } else if (fillIndex == 3) {
                    selectFloodType(ImageFloodTool.FLOODTYPE.CIRCLE);
                }
                setActiveActor(fillSelector);
                fillSelector.setChecked(true);
                break;
            case 1:
                selectBrush(prefs.getFloat("brush", 0.5f));
                break;
            case 2:
                selectRubber(prefs.getFloat("rubber", 0.5f));
                break;
        }
    }

    /**
     * Saves the value with lastTool 1. The tint set on the first line is applied again by
     * setActiveActor, which uses the same brushColor.
     */
    public void selectBrush(float value) {
        brushSlider.setColor(brushColor);
        setActiveActor(brushSlider);
        listener.onBrushSelected(value);
        prefs.putFloat("brush", value);
        prefs.putInteger("lastTool", 1);
        prefs.flush();
    }

    /**
     * Persists lastTool 0 but not the fill index, which the selector listener saves separately.
     */
    public void selectFloodType(ImageFloodTool.FLOODTYPE floodType) {
        prefs.putInteger("lastTool", 0);
        prefs.flush();
        setActiveActor(fillSelector);
        listener.onFloodTypeSelected(floodType);
    }

    /**
     * Re-applying the current active actor retints it with the new color, unless it is the picker
     * or rubber, which stay opaque black.
     */
    public void setBrushColor(Color color) {
        brushColor = color;
        setActiveActor(activeActor);
    }

    /**
     * With "up" cleared while disabled, the button shows the disabled drawable from its style.
     */
    public void setUndoDisabled(boolean undoDisabled) {
        undoButton.setDisabled(undoDisabled);
        if (!undoDisabled) {
            undoButton.getStyle().up = normalDrawable;
        } else {
            undoButton.getStyle().up = null;
        }
    }

    /**
     * Opens the fill list with the first item selected, for at most five calls overall: counts 0
     * to 4 show the hint and increment, and from 5 on nothing happens. The count lives in the
     * Analytics preferences, not in "controls".
     */
    public void showGradientHint() {
        int showCount = Analytics.getPreferences().getInteger("showGradientCount", 0);
        if (showCount < 5) {
            fillSelector.select(0);
            fillSelector.setListVisible(true);
            Analytics.getPreferences().putInteger("showGradientCount", showCount + 1);
            Analytics.getPreferences().flush();
        }
    }

    /**
     * Resets the five tool and menu controls to TRANSLUCENT_BLACK, then tints only the chosen one;
     * undo, reset and the extra button are never tinted here.
     */
    void setActiveActor(Actor actor) {
        brushSlider.setColor(TRANSLUCENT_BLACK);
        fillSelector.setColor(TRANSLUCENT_BLACK);
        menuSelector.setColor(TRANSLUCENT_BLACK);
        rubberSlider.setColor(TRANSLUCENT_BLACK);
        pickerImage.setColor(TRANSLUCENT_BLACK);

        if (actor == pickerImage || actor == rubberSlider) {
            actor.setColor(OPAQUE_BLACK);
        } else actor.setColor(brushColor);
        activeActor = actor;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Children draw with their own tints; resetting the batch to white keeps that tint off
        // whatever is drawn next.
        batch.setColor(Color.WHITE);
    }

    public void setListener(ToolListener listener) {
        this.listener = listener;
    }

    /**
     * Each icon is fitted to the picker image's aspect ratio inside one column minus the indent
     * and 70% of the height. Example: width 800, height 100, 7 columns gives indent 16 and a box
     * of about 98.3 by 70; a square picker yields 70 by 70 and a step of 86. Left slots sit at x 0
     * and 86. Slot 2 sits at 800 - 86 = 714, and slot 6 at 800 - 5 * 86 = 370.
     */
    @Override
    public void layout() {
        super.layout();
        float sideIndent = getWidth() * 0.02f;
        Vector2 iconSize = Scaling.fit.apply(pickerImage.getWidth(), pickerImage.getHeight(), getWidth() / columnCount - sideIndent, getHeight() * 0.7f);

        float slotStep = sideIndent + iconSize.x;
        Iterator<Actor> iterator = getChildren().iterator();
        int slotIndex = 0;
        while (iterator.hasNext()) {
            Actor child = iterator.next();
            // The backdrop is skipped so it takes no slot and does not shift the slot indices.
            if (child.equals(backdrop)) continue;
            // the first slots line up from the left edge, the rest from the right edge
            float targetX;
            if (slotIndex < leftSlots) targetX = slotIndex * slotStep;
            else targetX = getWidth() - (slotIndex + 1 - leftSlots) * slotStep;
            child.setPosition(targetX, getHeight() * 0.20f);
            child.setSize(iconSize.x, iconSize.y);
            slotIndex++;
        }
        // The backdrop starts 18% of the height below the panel and is 118% tall, so it reaches
        // the panel's top edge; the int cast truncates its y.
        backdrop.setPosition(0, (int) -(getHeight() * 0.18f));
        backdrop.setSize(getWidth(), getHeight() * 1.18f);
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        // The group is made one unit narrower than requested. The backdrop gets the full panel
        // bounds here, and layout later replaces them with its own offsets.
        super.setBounds(x, y, width - 1, height);
        backdrop.setBounds(0, 0, getWidth(), getHeight());
    }

    /**
     * Receives every tool and menu action; undo, reset and picker reach it only on touchUp after a
     * null check, while the other callbacks call it directly.
     */
    public interface ToolListener {
        void onFloodTypeSelected(ImageFloodTool.FLOODTYPE floodType);

        void onRubberSelected(float value);

        void onUndoClicked();

        void onShareSelected();

        void onCleanAllSelected();

        void onSaveSelected();

        void onPickerSelected();

        void onResetClicked();

        void onBrushSelected(float value);

        void onExtraButtonClicked();
    }
}
