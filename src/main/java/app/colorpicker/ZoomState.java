/*
 * Tracks a viewing window (x, y, width, height) inside content of size maxWidth by maxHeight,
 * where zoom is the window's fraction of the full size, from 0.05 to 1. setBounds must run first:
 * it sets the content size and resets to the full view. zoom and translate then scale and move the
 * window while keeping it inside the bounds. save and restore keep a single snapshot of the whole
 * window.
 */
package app.colorpicker;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class ZoomState {

	float savedWidth;
	float savedHeight;
	float savedZoom;

	float x;

	private float maxHeight;
	private float maxWidth;
	float savedX;
	float savedY;
	float height;
	float width;

	private float zoom = 1.0f;

	float y;


	Vector2 pivot = new Vector2();
	Vector2 scratch = new Vector2();
	Vector2 center = new Vector2();

	public float getHeight() {
		return this.height;
	}

	public int getMaxScrollY() {
		// The room left between the window's far y edge and the content's far edge, truncated to
		// int.
		return (int) (this.maxHeight - this.y - this.height);
	}

	public float getWidth() {
		return this.width;
	}

	public float getX() {
		return this.x;
	}

	public float getY() {
		return this.y;
	}

	public float getZoom() {
		return this.zoom;
	}

	public void translate(float tx, float ty) {
		x += tx;
		y += ty;
		// The position is clamped so the window stays inside the bounds; at zoom 1 both ranges are
		// 0, so the position stays 0.
		x = MathUtils.clamp(this.x, 0, this.maxWidth - this.width);
		y = MathUtils.clamp(this.y, 0, this.maxHeight - this.height);
	}

	public void restore() {
		this.x = this.savedX;
		this.y = this.savedY;
		this.height = this.savedHeight;
		this.width = this.savedWidth;
		this.zoom = this.savedZoom;
	}

	public void save() {
		this.savedX = this.x;
		this.savedY = this.y;
		this.savedHeight = this.height;
		this.savedWidth = this.width;
		this.savedZoom = this.zoom;
	}

	public void setSize(float w, float h) {
		this.width = w;
		this.height = h;
	}

	public void setBounds(float w, float h) {
		this.maxWidth = w;
		this.maxHeight = h;
		// Resets the window to the full bounds, at zoom 1 and position 0.
		this.setSize(this.maxWidth, this.maxHeight);
		this.zoom = 1.0f; this.x = 0; this.y = 0;
	}

	public void zoom(float scale) {
		// The centre is given in window-relative units (half the current window size), which is
		// the offset zoomAt expects.
		this.zoomAt(scale, this.center.set(this.width / 2.0f, this.height / 2.0f));
		// Clamps the window back inside the bounds, as translate does.
		translate(0, 0);
	}

	public void zoomAt(float scale, Vector2 center) {
		pivot.set(center);

		float z0 = this.zoom;
		this.zoom *= scale;
		// For example, zoom 0.5 with scale 0.05 gives 0.025, which is clamped to 0.05, so the
		// effective factor zf is 0.1.
		this.zoom = MathUtils.clamp(this.zoom, 0.05f, 1.00f);
		float zf = this.zoom / z0;

		this.height = this.maxHeight * this.zoom;
		this.width = this.maxWidth * this.zoom;
		Vector2 v = scratch.set(center).scl(zf);
		// Shifting by center*(1 - zf) keeps the content point under center fixed. For example, max
		// width 1000 at zoom 1 with scale 0.5 gives centre 500, a shift of 250 and window
		// 250..750. The window is not clamped here; zoom clamps it afterwards.
		Vector2 shift = pivot.sub(v);
		this.x += shift.x;
		this.y += shift.y;
	}
}
