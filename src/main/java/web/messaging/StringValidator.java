/*
 * Reports whether a WebView feature name is supported, by delegating to the androidx internal
 * feature table.
 */
package web.messaging;

import androidx.webkit.internal.WebViewFeatureInternal;

public abstract class StringValidator {

    public static boolean isFeatureSupported(String feature) {
        return WebViewFeatureInternal.isSupported(feature);
    }
}
