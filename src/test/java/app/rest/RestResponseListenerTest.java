/*
 * Drives RestResponseListener with hand-made HTTP responses and checks where it routes them. A 200
 * reply whose JSON result is 0 goes to onSuccess and updates the session's user name. A nonzero
 * result goes to onFailure with the server's code and message. A non-200 status becomes failure
 * 255 with "Method failed!", and an exception passed to failed becomes 255 with "Service crash".
 */
package app.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.talrarel.coloringforadults.Rest.RestResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import app.HeadlessHost;

public class RestResponseListenerTest {
    /**
     * A session cache rooted at the host's folder; the listener writes the replied user into it.
     */
    private AssetCache session;
    private RestResult success;
    private RestResult failure;

    private RestResponseListener listener;

    @Before
    public void startHost() throws Exception {
        HeadlessHost.start();
        session = new AssetCache(HeadlessHost.root.getPath(), null);
        // The anonymous subclass only records which callback ran and with which result.
        listener = new RestResponseListener(session) {
            @Override public void onSuccess(RestResult result) { success = result; }
            @Override public void onFailure(RestResult result) { failure = result; }
        };
    }

    private RestResult[] reply(int status, String body) {
        // Both are cleared before each reply so a result left by an earlier call cannot satisfy
        // the checks.
        success = failure = null;
        listener.handleHttpResponse(new Net.HttpResponse() {
            // Every accessor serves the same fixed body, so the listener may read it as bytes,
            // text or a stream.
            @Override public byte[] getResult() { return body.getBytes(StandardCharsets.UTF_8); }
            @Override public String getResultAsString() { return body; }
            @Override public InputStream getResultAsStream() { return new ByteArrayInputStream(getResult()); }
            @Override public HttpStatus getStatus() { return new HttpStatus(status); }
            @Override public String getHeader(String name) { return null; }
            @Override public Map<String, List<String>> getHeaders() { return Collections.emptyMap(); }
        });
        // Index 0 holds the success result and index 1 the failure; the tests expect the other one
        // to stay null.
        return new RestResult[]{success, failure};
    }

    @Test
    public void resultZeroSucceedsAndRenewsTheSessionUser() {
        RestResult[] r = reply(200, "{\"result\":0,\"user\":{\"id\":7,\"name\":\"Ann\"},\"message\":\"Like\"}");
        assertEquals("Like", r[0].message);
        assertNull(r[1]);
        assertEquals("Ann", session.getUserName());
    }

    @Test
    public void serverRefusalsBadStatusAndTransportErrorsFail() {
        RestResult[] r = reply(200, "{\"result\":3,\"message\":\"Name taken\"}");
        assertNull(r[0]);
        assertEquals(3, r[1].result);
        assertEquals("Name taken", r[1].message);

        r = reply(500, "oops");
        assertNull(r[0]);
        assertEquals(255, r[1].result);
        assertEquals("Method failed!", r[1].message);

        // failed is called directly rather than through reply, so the failure field is cleared
        // here by hand.
        failure = null;
        listener.failed(new IOException("connection reset"));
        assertEquals(255, failure.result);
        assertEquals("Service crash", failure.message);
    }
}
