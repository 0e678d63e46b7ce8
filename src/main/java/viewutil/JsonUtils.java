/*
 * Builds the JSON forms for view bounds and screen data. createBounds returns a new object with x,
 * y, width and height; addScreenInfo adds screen width, height and density to an object the caller
 * supplies.
 */
package viewutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON forms of view bounds and screen information.
 */
public abstract class JsonUtils {

    public static JSONObject createBounds(int x, int y, int width, int height) {
        JSONObject bounds = new JSONObject();
        try {
            bounds.put("x", x);
            bounds.put("y", y);
            bounds.put("width", width);
            bounds.put("height", height);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return bounds;
    }

    public static void addScreenInfo(JSONObject json, ScreenInfo screen) {
        try {
            json.put("screenWidth", screen.width);
            json.put("screenHeight", screen.height);
            json.put("density", screen.density);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
