package web.messaging;

import androidx.webkit.internal.WebViewFeatureInternal;

public abstract class StringValidator {

    public static boolean isValid(String value) {
        return WebViewFeatureInternal.isSupported(value);
    }
}
