package rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Query string of a picture feed request: the list of picture ids when no ids are given, the
 * details of the given pictures otherwise.
 */
public class RestQuery {
    public String language = "";
    public boolean likedOnly = false;

    /** The same query, asking for the details of the given pictures. */
    public String withIds(int[] ids) {
        // The ids follow the base query: liked only, language "en", ids {3, 7} give
        // "liked=1&language=en&ids=3,7". An empty array leaves "&ids=" with nothing after it.
        StringBuilder sb = new StringBuilder(toString()).append("&ids=");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(ids[i]);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "liked=" + (likedOnly ? 1 : 0) + "&language=" + encodeValue(language);
    }

    public static String encodeValue(String value) {
        try {
            // A null value is sent as an empty one.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JVM always supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }
}
