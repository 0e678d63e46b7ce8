/*
 * Declares a value holder that reports whether its value has been computed.
 */
package game.support;

public interface Lazy {
    Object getValue();

    boolean isInitialized();
}
