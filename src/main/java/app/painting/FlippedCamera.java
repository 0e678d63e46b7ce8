/*
 * Orthographic camera whose unproject uses a view size set separately through setViewSize,
 * flipping y so that screen row 0 is the top.
 */
package app.painting;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public class FlippedCamera extends OrthographicCamera {
  private float viewWidth;
  private float viewHeight;

  @Override
  public Vector3 unproject (Vector3 vec) {
    return unproject(vec, 0.0f, 0.0f, viewWidth, viewHeight);
  }

  @Override
  public Vector3 unproject (Vector3 vec, float viewportX, float viewportY, float viewportWidth, float viewportHeight) {
    vec.x = (((vec.x - viewportX) * 2) / viewportWidth) - 1;
    // Screen y grows downward, so it is mirrored against the viewport height before being scaled
    // to -1..1. For example, height 100 and y 0 give (99*2)/100-1 = 0.98.
    vec.y = (((viewportHeight - vec.y - 1) - viewportY) * 2) / viewportHeight - 1;
    vec.z = 2 * vec.z - 1;
    // Applies the inverse projection-view matrix to turn normalized coordinates into world space.
    vec.prj(invProjectionView);
    return vec;
  }

  @Override
  public void setToOrtho (boolean flipY, float viewportWidth, float viewportHeight) {
    super.setToOrtho(flipY, viewportWidth, viewportHeight);
  }

  public void setViewSize(float width, float height) {
    this.viewWidth = width;
    this.viewHeight = height;
  }
  
  
}
