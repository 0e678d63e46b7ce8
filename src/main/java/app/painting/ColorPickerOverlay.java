/*
 * Turns a long press on the canvas into a color pick. It reads the canvas pixel under the touch
 * and shows a flash of that color. Around the flash it shows a ring of eight shades of the same
 * hue and saturation at falling lightness. All of these images live in the tiles group on the
 * stage. Tapping a shade passes it to the ColoringScreen palette and removes the group. If nothing
 * is tapped, the flash's action sequence removes the group about two seconds after it ends.
 */
package app.painting;

import app.colorpicker.GameScreen;
import app.core2.Assets;
import app.core2.ScreenCapture;
import app.screens.ColoringScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ColorPickerOverlay {
    ScreenCapture canvas;
    Group tiles = new Group();
    GameScreen screen;
    private final ColoringScreen palette;

    public ColorPickerOverlay(ScreenCapture canvas, GameScreen screen) {
        this.canvas = canvas;
        this.screen = screen;
        this.palette = screen.colorListener;
    }

    public Color pickColor(float x, float y) {
        Vector3 v = new Vector3();
        v.set(x, y, 0);
        // The screen point is scaled by the view zoom and unprojected through the camera, then
        // shifted by the view offset (with y negated) to land in canvas pixel coordinates.
        v.scl(GameScreen.viewTransform.getZoom());
        v = screen.camera.unproject(v);
        v.add(GameScreen.viewTransform.getX(), -GameScreen.viewTransform.getY(), 0);
        int color = canvas.readPixel((int)v.x, (int)v.y);
        Color c = new Color();
        Color.rgba8888ToColor(c, color);

        // The flash is width/4 square, so subtracting width/8 from the centre centres it
        // horizontally.
        int flashX = Gdx.graphics.getWidth()/2 - Gdx.graphics.getWidth()/8;
        int flashY = Gdx.graphics.getHeight()/2 - Gdx.graphics.getWidth()/4;
        addFlash(flashX, flashY, c);

        // Eight shades of the picked color with decreasing lightness
        Color[] colors = new Color[8];
        float[] hsl = ColorMath.rgbToHsl(c);


        for(int i=0; i<8; i++) {
            // Integer division gives lightness steps: i=0 gives (256-25)/256, about 0.90, and i=7
            // gives (256-204)/256, about 0.20.
            hsl[2] = (256-(i+1)*256/10)/256f;

            colors[i] = ColorMath.hslToColor(hsl[0], hsl[1], hsl[2]);
        }

        // Shades are placed in a circle around the picked color
        float r = Gdx.graphics.getWidth()/4;
        // 0.7071 is about cos 45 degrees, so the diagonal tiles sit at the same radius r as the
        // straight ones.
        float d = 0.7071f*r;
        // Tiles go clockwise from the top, from lightest to darkest.
        addTile(flashX, flashY + r, colors[0]);
        addTile(flashX + d, flashY + d, colors[1]);
        addTile(flashX + r, flashY, colors[2]);
        addTile(flashX + d, flashY - d, colors[3]);
        addTile(flashX, flashY - r, colors[4]);
        addTile(flashX - d, flashY - d, colors[5]);
        addTile(flashX - r, flashY, colors[6]);
        addTile(flashX - d, flashY + d, colors[7]);

        Gdx.input.vibrate(40);
        screen.getStage().addActor(tiles);
        return c;
    }

    void addFlash(float x, float y, final Color c) {
        Image flash = new Image(Assets.getLastColorIcon());
        flash.setSize(Gdx.graphics.getWidth()/4, Gdx.graphics.getWidth()/4);
        flash.setColor(c);
        flash.setPosition(x, y);
        flash.setVisible(true);

        // Each repeated action finishes in a single act call, so rendering is requested on ten
        // consecutive frames. Then comes a two second delay, and after that the whole tiles group
        // is removed.
        flash.addAction(Actions.sequence(Actions.repeat(10, new Action() {
            @Override
            public boolean act(float delta) {
                Gdx.graphics.requestRendering();
                return true;
            }
        }), Actions.delay(2.0f), new Action() {
            @Override
            public boolean act(float delta) {
                tiles.remove();
                return true;
            }
        }));

        tiles.addActor(flash);
    }

    void addTile(float x, float y, final Color c) {
        Image tile = new Image(Assets.getLastColorWithBorderIcon());
        tile.setSize(Gdx.graphics.getWidth()/4, Gdx.graphics.getWidth()/4);
        tile.setColor(c);
        tile.setPosition(x, y);
        tile.setVisible(true);
        screen.getStage().addActor(tile);

        tile.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x,
                                float y) {
                // Applying the color also removes the whole group, so the other shades and the
                // flash disappear together.
                palette.applyColor(c);
                Gdx.input.vibrate(40);
                tiles.remove();
            }
        });
        tiles.addActor(tile);
    }
}
