package webkit;

import bridge.AssetLoader;

/**
 * One asset route: the https authority a, the path prefix b, and the handler c that serves it.
 */
public final class LoaderHandler {
    public final String a = "appassets.androidplatform.net";
    public final String b = "/assets/";
    public final AssetLoader c;

    public LoaderHandler(AssetLoader handler) {
        c = handler;
    }
}
