/*
 * Static factory wrapping the Kotlin Pair constructor for a key and value.
 */
package game.support;

import kotlin.Pair;

public abstract class Tuples {
    public static final Pair pairOf(Object key, Object value) {
        return new Pair(key, value);
    }
}
