/*
 * Keys adapters in a WeakHashMap, so an entry disappears once its key is collected. enabled
 * switches the caching on or off.
 */
package webkit;

import java.util.WeakHashMap;

/** One provider adapter per WebView, dropped with its WebView. */
public final class ProviderCache {
    public static boolean enabled = true;
    public static final WeakHashMap providers = new WeakHashMap();
}
