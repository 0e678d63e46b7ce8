/*
 * Sends GET requests through libGDX's Gdx.net and turns each outcome into exactly one HttpCallback
 * call: a 2xx status becomes onResponse, while any other status, a failed connection or a
 * cancellation becomes onFailure. getInstance hands out one shared instance, and isAvailable
 * treats missing platform services as no connection.
 */
package network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import app.core.ColoringApp;

/**
 * GET requests through Gdx.net.
 */
public class HttpService {

    private static final HttpService instance = new HttpService();

    public static HttpService getInstance() {
        return instance;
    }

    /**
     * Whether the device has a network connection, as the platform reports it.
     */
    public static boolean isAvailable() {
        return ColoringApp.getServices() != null && ColoringApp.getServices().isNetworkAvailable();
    }

    public void get(String url, final HttpCallback callback) {
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setUrl(url);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int code = httpResponse.getStatus().getStatusCode();
                // The range is half-open, 200 through 299, so for example a 304 redirect or a 404
                // both go to onFailure.
                if (code >= 200 && code < 300) {
                    callback.onResponse(httpResponse);
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.error("HttpService", "GET " + url + " failed", t);
                callback.onFailure();
            }

            @Override
            public void cancelled() {
                callback.onFailure();
            }
        });
    }
}
