package app.util;

/**
 * Argument checks.
 */
public abstract class Checks {

    /** Returns the reference, or throws NullPointerException with the message when it is null. */
    public static <T> T checkNotNull(T reference, String message) {
        // Returns the reference so the check can sit in an assignment: this.x = checkNotNull(x,
        // "x").
        if (reference == null)
            throw new NullPointerException(message);
        return reference;
    }
}
