/*
 * Names the WebView features the app checks for. isSupported asks AtomicSupport on every call, so
 * the answer follows the factory's current feature list. It is false whenever no factory loaded.
 */
package bridge;

import support.AtomicSupport;

/** A WebView feature that the installed WebView may list. */
public final class WebViewFeatures {
    public static final WebViewFeatures messageListener = new WebViewFeatures("WEB_MESSAGE_LISTENER");
    public static final WebViewFeatures providerCaching = new WebViewFeatures("CACHE_PROVIDER");
    public final String name;

    public WebViewFeatures(String featureName) {
        name = featureName;
    }

    public final boolean isSupported() {
        return AtomicSupport.supportsFeature(name);
    }
}
