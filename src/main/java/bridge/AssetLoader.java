/*
 * Carries an untyped delegate whose meaning depends on which role the holder plays. It also maps
 * asset file names to MIME types, using text/plain as the fallback.
 */
package bridge;

import java.net.URLConnection;

/**
 * Holds what each of its roles needs in its delegate: the route list, a route handler's helper,
 * the helper's activity, or the page's message listener.
 */
public final class AssetLoader {
    public Object delegate;

    public AssetLoader() {
    }

    public AssetLoader(Object value) {
        delegate = value;
    }

    /** Guesses an asset's MIME type from its file name, text/plain when unknown. */
    public static String guessMimeType(String path) {
        // The type comes from the JDK's file-name table, so "index.html" gives "text/html". A name
        // the table doesn't know gives null, which becomes "text/plain".
        String type = URLConnection.guessContentTypeFromName(path);
        return type == null ? "text/plain" : type;
    }
}
