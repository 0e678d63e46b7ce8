/*
 * A full-parent table of DialogOption rows stacked at the bottom over a dark gray background, with
 * a close icon placed on the stage. Clicking an enabled option closes the menu and reports the
 * option's index. Closing removes the table, hides the close icon and calls the close listener.
 * The close icon is added to the stage whenever the menu gets a stage, and it is moved to the
 * first option's top-right corner on every draw.
 */
package app.colorpicker;

import app.core.ColoringApp;
import app.core2.Assets;
import app.bridge.Mapper;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

public class OptionMenu extends Table {
    private final DialogOption[] options;
    private boolean autoClose;
    private SelectListener selectionListener;

    public interface SelectListener {
        void onSelect(int index);
    }

    private CloseListener closeListener;

    public interface CloseListener {
        void onClose();
    }

    Actor anchor;

    Image closeIcon;

    /**
     * Needs at least one option, since the first option sets the anchor and the close icon's size.
     */
    public OptionMenu(boolean close, DialogOption ... options) {
        this.options = options;
        autoClose = close;
        setFillParent(true);
        this.bottom();
        anchor = options[0];
        closeIcon = new Image(Assets.getCloseIcon());
        // The close icon is a square half as tall as the first option.
        closeIcon.setSize(options[0].getHeight() / 2, options[0].getHeight() / 2);
        closeIcon.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        for (int i = 0; i < options.length; i++) {
            DialogOption option = options[i];
            option.setColor(Color.LIGHT_GRAY);

            final int optionIndex = i;
            option.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    if (event.getType() == InputEvent.Type.touchUp) {
                        // Disabled options ignore the click and leave the menu open.
                        if (!option.isDisabled()) {// enabled option -> close menu and select item
                            // Closes first, so the close listener runs before the selection
                            // listener.
                            close();
                            select(optionIndex);
                        }
                    }
                }
            });
            // Only the last row is padded on every side by half the first option's height, which
            // sets it apart from the rows above it.
            if (i == options.length - 1) {

                add(option).pad(options[0].getHeight() * 0.5f).row();

                // extra bottom row when the services report a bottom padding
                if (ColoringApp.getServices().hasBottomPadding()) {
                    // Adds an empty row whose height is the reported bottom padding, which keeps
                    // the options above that area.
                    add().height(ColoringApp.getServices().getBottomPadding().y).row();
                }
            } else {
                add(option).row();
            }
        }
        Sprite solidColorSprite = new Sprite(new TextureRegion(Assets.getBackgroundTexture()));
        solidColorSprite.setColor(Color.DARK_GRAY);

        setBackground(new SpriteDrawable(solidColorSprite));
        toFront();
        invalidate();
        Gdx.graphics.requestRendering();

        // The mapper hands over each option's label, so the labels are processed together as one
        // group.
        FitTextLabel.equalizeArray(getOptions(), new Mapper() {
            @Override
            public FitTextLabel convert(Object option) {
                return ((DialogOption) option).getLabel();
            }
        });
    }

    public void setSelectionListener(SelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * The close icon is added straight to the stage and is not a child of this table, so it has to
     * be hidden separately.
     */
    public void close() {
        remove();
        setVisible(false);
        if (closeIcon != null) {
            closeIcon.setVisible(false);
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Once the icon is null, setStage, draw and close all skip it.
     */
    public void removeCloseIcon() {
        if (closeIcon != null) {
            closeIcon.remove();
            closeIcon = null;
        }
    }

    public DialogOption[] getOptions() {
        return options;
    }

    void select(int index) {
        if (this.selectionListener != null) {
            this.selectionListener.onSelect(index);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (closeIcon != null) {
            // Centers the icon on the anchor's top-right corner, and repeats this every frame so
            // the icon follows the anchor's layout.
            closeIcon.setPosition(anchor.getX() + anchor.getWidth() - closeIcon.getWidth() / 2, anchor.getY() + anchor.getHeight() - closeIcon.getHeight() / 2);
        }
    }

    @Override
    public void layout() {
        super.layout();
    }

    @Override
    protected void setStage(Stage stage) {
        // Each time the menu joins a stage, the close icon is added to that stage and shown again,
        // and a frame is requested so it appears at once.
        super.setStage(stage);
        if (closeIcon != null && stage != null) {
            stage.addActor(closeIcon);
            closeIcon.setVisible(true);
            Gdx.graphics.requestRendering();
        }
        invalidate();
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
