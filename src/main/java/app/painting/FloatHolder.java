/*
 * Mutable box around one float value.
 */
package app.painting;

public class FloatHolder {
	float value;
	public FloatHolder(float val) {
		value = val;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
