package bridge;

import java.net.URLConnection;

/**
 * Holds what each of its roles needs in field a: the route list, a route handler's helper, the
 * helper's activity, or the page's message listener.
 */
public final class AssetLoader {
    public Object a;

    public AssetLoader() {
    }

    public AssetLoader(Object value) {
        a = value;
    }

    /** Guesses an asset's MIME type from its file name, text/plain when unknown. */
    public static String d(String path) {
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "text/plain" : type;
    }
}
