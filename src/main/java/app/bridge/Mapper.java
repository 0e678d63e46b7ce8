package app.bridge;

import app.colorpicker.FitTextLabel;

/**
 * Converts an object of any type into a FitTextLabel; the input type is not constrained here.
 */
public interface Mapper {

  FitTextLabel convert( Object object );

}
