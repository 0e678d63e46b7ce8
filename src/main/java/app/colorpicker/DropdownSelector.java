/*
 * A dropdown button: a button image that toggles a vertical list of option images below it, with a
 * flipped shadow drawn behind the list. Clicking an option tints it as the selection, notifies the
 * SelectListener and hides the list. A touch anywhere other than the button also hides the list,
 * checked from act. setChecked swaps the button's drawable between the checked and unchecked
 * textures, and sizeChanged keeps the button, both textures and every option at the group's size.
 */
package app.colorpicker;

import app.core2.Assets;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

public class DropdownSelector extends WidgetGroup {

    public interface SelectListener {
        void onSelect(int index);
    }

    private SelectListener listener;

    /**
     * The constructor's select(0) replaces this start value with 0.
     */
    int selectedIndex = 2;
    /**
     * When true, opening the list re-runs select on the stored index, which notifies the listener
     * again and restores the highlight.
     */
    boolean keepSelection = true;
    boolean checked = false;

    private Image currentImage;
    VerticalGroup optionList;
    private Image checkedImage;
    private Image uncheckedImage;
    private Image listShadow;

    /**
     * Needs at least one option texture, because select(0) reads the first child of the option
     * list.
     */
    public DropdownSelector(TextureRegion buttonTexture, TextureRegion checkedTexture, TextureRegion... optionTextures) {
        checkedImage = new Image(checkedTexture);
        uncheckedImage = new Image(buttonTexture);
        currentImage = new Image(buttonTexture);

        setWidth(currentImage.getWidth());
        setHeight(currentImage.getHeight());
        addActor(currentImage);

        optionList = new VerticalGroup();

        for (int i = 0; i < optionTextures.length; i++) {
            Image option = new Image(optionTextures[i]);
            // Unselected options are dimmed with this tint, and select later gives one option the
            // button's color.
            option.setColor(FillToolPanel.TRANSLUCENT_BLACK);

            final int index = i;
            option.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Acts only on touchUp, so the selection changes when the finger is released.
                    if (event.getType() == InputEvent.Type.touchUp) {
                        select(index);
                        setListVisible(false);
                    }
                }
            });

            optionList.addActor(option);
            // Runs inside the loop, so with no options the list is never hidden here.
            optionList.setVisible(false);
        }

        optionList.fill();
        optionList.expand();

        addActor(optionList);
        // The listener is still null at this point, so this call only tints option 0 and stores
        // the index.
        select(0);

        currentImage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (event.getType() == InputEvent.Type.touchUp) {
                    if (keepSelection) {
                        select(selectedIndex);
                    }
                    if (optionList.isVisible()) {
                        setListVisible(false);
                    }
                    else {
                        setListVisible(true);
                    }
                }
            }
        });

        TextureRegion shadowTexture = new TextureRegion(Assets.getShadowTexture());
        shadowTexture.flip(true, false);

        listShadow = new Image(shadowTexture);
        addActor(listShadow);
        // Sent to the back so the shadow is drawn under the button and the option list.
        listShadow.toBack();
        listShadow.setVisible(false);
    }

    @Override
    public void act(float delta) {
        // Closes an open list on any new touch that doesn't hit the button, since the button's own
        // click toggles the list and would otherwise reopen it.
        if (Gdx.input.justTouched()) {
            final Vector2 pos = getStage().screenToStageCoordinates(new Vector2(Gdx.input.getX(), Gdx.input.getY()));

            Actor actor = currentImage.getStage().hit(pos.x, pos.y, true);
            if (optionList.isVisible() && actor != currentImage) {
                setListVisible(false);
            }
        }
        super.act(delta);
    }

    void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Calls the listener before recoloring, then dims every option and gives the chosen one the
     * button's current tint. An index outside the option count fails at children.get.
     */
    void select(int index) {
        if (listener != null) {
            listener.onSelect(index);
        }
        Array<Actor> children = optionList.getChildren();
        for (Actor child: children) {
            child.setColor(FillToolPanel.TRANSLUCENT_BLACK);
        }
        children.get(index).setColor(currentImage.getColor());

        selectedIndex = index;
    }

    /**
     * Stores the index without recoloring or notifying, and it takes effect on the next open when
     * keepSelection is true.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setListVisible(boolean isVisible) {
        optionList.setVisible(isVisible);
        listShadow.setVisible(isVisible);
    }

    void setKeepSelection(boolean keep) {
        this.keepSelection = keep;
    }

    @Override
    public void layout() {
        super.layout();
        optionList.layout();
        listShadow.layout();

        // The shadow starts 5% of the list width to the left and is 114% as wide, so it sticks out
        // 9% on the right. Its top is at the group's bottom and it is as tall as the list's
        // preferred height. For example, a list 100 wide spans x from -5 to 109.
        listShadow.setBounds(-optionList.getWidth() * 0.05f,
                -optionList.getPrefHeight(), optionList.getWidth() * 1.14f, optionList.getPrefHeight());
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            currentImage.setDrawable(checkedImage.getDrawable());
        }
        else {
            currentImage.setDrawable(uncheckedImage.getDrawable());
        }

        // Re-sizes the newly set drawable to the group's height.
        sizeChanged();
    }

    @Override
    public void setColor(Color color) {
        // Tints only the button, not the group; select copies this tint onto the selected option.
        currentImage.setColor(color);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        currentImage.setSize(getWidth(), getHeight());
        currentImage.setBounds(0, 0, getWidth(), getHeight());
        uncheckedImage.setSize(getWidth(), getHeight());
        checkedImage.setSize(getWidth(), getHeight());

        uncheckedImage.getDrawable().setMinHeight(getHeight());
        checkedImage.getDrawable().setMinHeight(getHeight());
        currentImage.getDrawable().setMinHeight(getHeight());

        // setWidth in the constructor triggers this method before optionList exists, hence the
        // null check.
        if (optionList != null) {
            Array<Actor> children = optionList.getChildren();
            for (Actor child : children) {
                child.setSize(getWidth(), getHeight());
                ((Image) child).getDrawable().setMinHeight(getHeight());
            }
            optionList.setWidth(getWidth());
        }
    }

    public void setListPadding(int paddingPx) {
        optionList.padTop(paddingPx);
        optionList.padBottom(paddingPx);
    }

    public void setListSpacing(int spacingPx) {
        optionList.space(spacingPx);
    }
}
