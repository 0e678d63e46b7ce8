package network;

import com.badlogic.gdx.Net;

/**
 * Result of an HttpService request; both methods run on the network thread.
 */
public interface HttpCallback {

    /** A 2xx response; its body can be read only inside this call. */
    void onResponse(Net.HttpResponse response);

    /** Any other status, a failed connection, or a cancelled request. */
    void onFailure();
}
