package app.util;

import com.badlogic.gdx.utils.Array;

/**
 * String helpers for the '|'-joined lists kept in the preferences.
 */
public abstract class TextUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * Splits at every separator; empty parts between separators are kept.
     */
    public static String[] split(String text, char separator) {
        // "a||b" gives ["a", "", "b"]. Empty text gives one empty part, never zero. Null text
        // throws.
        Array<String> parts = new Array<>(String.class);
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts.toArray();
    }

    /**
     * Items are written with toString, and a null item becomes "null"; an empty array gives "".
     * split undoes this only if no item contains the separator.
     */
    public static String join(String separator, Array items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size; i++) {
            if (i > 0)
                sb.append(separator);
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
