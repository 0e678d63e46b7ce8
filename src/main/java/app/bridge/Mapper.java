package app.bridge;

import app.colorpicker.TextLabel2;

/**
 * Converts an object of type F into a TextLabel2 (T).
 */
public interface Mapper<F, T extends TextLabel2> {

  T map( F object );

}
