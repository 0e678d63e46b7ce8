package com.talrarel.coloringforadults.Rest;

import java.util.HashMap;

/**
 * Reply of the community server, read with libGDX Json: result 0 means success; user, when
 * present, is the session user's record (id, name, favorites); list holds picture records or ids;
 * message is the server's text for the user.
 */
public class RestResult {
    /**
     * 0 is success; any other value is a failure, with message as its text.
     */
    public int result;
    public HashMap user;
    /**
     * The defaults let a reply without list or message be read without null checks.
     */
    public HashMap[] list = new HashMap[0];
    public String message = "";

    public RestResult() {
    }

    /**
     * Builds a reply with no user, an empty list and the given result and message.
     */
    public RestResult(int result, String message) {
        this.result = result;
        this.message = message;
    }
}
