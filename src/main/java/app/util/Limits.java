/*
 * Holds a constant limit: getLimit always returns 60.
 */
package app.util;

public final class Limits {
    public static final Limits instance = new Limits();
    private Limits(){}

    public static final int getLimit() {
        return 60;
    }
}
