/*
 * Draws a texture image and then a black rectangle outline with its own ShapeRenderer, offset from
 * the actor's position. draw() ends the stage batch before the shape pass and begins it again
 * afterwards, so the two renderers never run at once.
 */
package app.colorpicker;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class OutlineImage extends Image {
    float offsetX;
    float offsetY;
    ShapeRenderer renderer;

    public OutlineImage(Texture texture, float offsetX, float offsetY) {
        super(texture);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        renderer = new ShapeRenderer();
    }

    private void drawOutline() {
        renderer.begin(ShapeRenderer.ShapeType.Line);
        renderer.set(ShapeRenderer.ShapeType.Line);
        renderer.setColor(Color.BLACK);
        // Passing origin, scale and rotation makes the outline follow the image's transform.
        renderer.rect(offsetX + getX(),
                offsetY + getY(),
                getOriginX(),
                getOriginY(),
                getWidth(),
                getHeight(),
                getScaleX(),
                getScaleY(),
                getRotation()
                );
        renderer.end();
    }

    public void draw(Batch batch, float parentAlpha){
        super.draw(batch, parentAlpha);
        batch.end();
        drawOutline();
        batch.begin();
    }
}
