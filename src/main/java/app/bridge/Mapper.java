package app.bridge;

import app.colorpicker.TextLabel2;

/**
 * Converts an object of any type into a TextLabel2; the input type is not constrained here.
 */
public interface Mapper {

  TextLabel2 convert( Object object );

}
