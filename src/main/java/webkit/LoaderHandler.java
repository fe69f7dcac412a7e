package webkit;

import bridge.AssetLoader;

/**
 * One asset route: the https authority, the path prefix, and the handler that serves it.
 */
public final class LoaderHandler {
    public final String authority = "appassets.androidplatform.net";
    public final String prefix = "/assets/";
    public final AssetLoader handler;

    public LoaderHandler(AssetLoader handler) {
        this.handler = handler;
    }
}
