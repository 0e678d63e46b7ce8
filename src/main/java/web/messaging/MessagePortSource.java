/*
 * Abstract source of a WebMessagePort, with an empty nested PortListener base type.
 */
package web.messaging;

import android.webkit.WebMessagePort;

public abstract class MessagePortSource {

    /// Provides WebMessagePort
    abstract public WebMessagePort getPort();

    public abstract static class PortListener {}
}
