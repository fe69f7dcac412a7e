/*
 * Holds one AssetLoader as a route handler until something pairs it with a route.
 */
package assets;

import bridge.AssetLoader;

/** One route handler, before it is bound to its route. */
public final class LoaderEntry {
    public final AssetLoader loader;

    public LoaderEntry(AssetLoader assetLoader) {
        loader = assetLoader;
    }
}
