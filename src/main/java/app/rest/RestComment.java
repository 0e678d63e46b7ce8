package app.rest;

import com.badlogic.gdx.utils.JsonValue;

/**
 * Last comment of a server picture, as the "commentLast" object of its record.
 */
public class RestComment {
    public String user;
    public String text;

    public RestComment(JsonValue value) {
        // Missing fields become empty strings, never null.
        user = value.getString("user", "");
        text = value.getString("text", "");
    }
}
