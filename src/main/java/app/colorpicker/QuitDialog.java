/*
 * A two-button confirmation dialog sized from the screen: 80% of the screen width wide, and 0.77
 * of that width high. The constructor lays out a nine-patch background, a title label in the upper
 * part and two DialogOptions side by side in the button table. Cancel and the Back key both remove
 * the dialog. The confirm button gets no listener here and is exposed through getConfirmButton.
 * getPrefWidth and getPrefHeight return the computed size, so layout uses it.
 */
package app.colorpicker;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import app.core.ColoringApp;
import app.core2.Assets;

public class QuitDialog extends Dialog {

	float prefHeight;
	float prefWidth;
	private final DialogOption confirmButton;
	private final DialogOption cancelButton;
	private final TextLabel titleLabel;
	String unlockText = "Unlock new category!";

	public QuitDialog(Texture texture, Skin skin, String title, String confirm, String cancel) {
		// The dialog title is empty and the skin must hold a window style named "confirm"; the
		// visible title is the separate label added below.
		super("", skin, "confirm");

		// Back closes the dialog (on key down: the release of the press that opened it comes here too).
		addListener(new InputListener() {
			@Override
			public boolean keyDown(InputEvent event, int keycode) {
				if (keycode == Input.Keys.BACK) {
					QuitDialog.this.remove();
				}

				// Returning true only for Back marks that key as handled; other keys are left for
				// other handlers.
				return keycode == Input.Keys.BACK;
			}

		});

		// For example, a 1080-pixel-wide screen gives prefWidth 864 and prefHeight about 665.
		this.prefWidth = Gdx.graphics.getWidth() * 0.80f;
		this.prefHeight = this.prefWidth * 0.77f;

		this.buildBackground();

		this.getButtonTable().setWidth(this.prefWidth * 0.9f);
		this.getContentTable().setWidth(this.prefWidth * 0.9f);
		this.getButtonTable().padBottom(this.prefHeight * 0.1f);
		this.titleLabel = new TextLabel(title, Color.BLACK, ColoringApp.getInstance().fonts.getTitleFont());
		this.titleLabel.setSize(this.prefWidth * 0.9f, this.prefHeight * 0.6f);
		this.titleLabel.fitTextWidth(Gdx.graphics.getHeight() * 0.035f);
		this.addActor(this.titleLabel);
		// The label is placed 5% in from the left and 35% up, so it sits above the button row.
		this.titleLabel.setPosition(this.prefWidth * 0.05f, this.prefHeight * 0.35f);


		float buttonHeight = Gdx.graphics.getHeight() * 0.075f;
		this.confirmButton = new DialogOption(confirm, this.prefWidth * 0.4f, buttonHeight, true);
		// Each button is 40% of the dialog width. With 5% outer gaps and a 5% gap between them,
		// the row spans 5+40+5+40+5 = 95% of the width.
		this.getButtonTable().add(this.confirmButton).pad(0, this.prefWidth * 0.05f, 10, this.prefWidth * 0.05f).width(this.prefWidth * 0.4f).height(buttonHeight);
		this.cancelButton = new DialogOption(cancel, this.prefWidth * 0.4f, buttonHeight, true);
		this.getButtonTable().add(this.cancelButton).pad(0, 0, 10, this.prefWidth * 0.05f).width(this.prefWidth * 0.4f).height(buttonHeight);

		this.cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Removes the dialog on the release that completes the click.
				if (event.getType() == InputEvent.Type.touchUp) {
					QuitDialog.this.remove();
				}
			}
		});

		FitTextLabel.equalizeSizes(this.confirmButton.getLabel(), this.cancelButton.getLabel());

	}

	protected void buildBackground() {
		Actor image = new Image(new NinePatchDrawable(new NinePatch(new TextureRegion(Assets.getGrayFrameTexture()), 20, 20, 20, 20)));
		image.setBounds(0, 0, this.prefWidth, this.prefHeight);
		this.addActor(image);
		// toBack keeps the frame behind the title added earlier and any actors added later.
		image.toBack();
	}

	public DialogOption getConfirmButton() {
		return this.confirmButton;
	}

	@Override
	public float getPrefHeight() {
		return this.prefHeight;
	}

	@Override
	public float getPrefWidth() {
		return this.prefWidth;
	}

	public TextLabel getMessage() {
		return this.titleLabel;
	}

}
