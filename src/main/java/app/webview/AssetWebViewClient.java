/*
 * Controls what the WebView may load and how failures surface. Requests for app asset URLs are
 * matched against the loader's route list and served from the APK assets with fixed security
 * headers, and every other request gets an empty 403. Non-asset URLs never load inside the view. A
 * crashed renderer or a failed main-frame load swaps the view for an error screen through the
 * shared activity.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solvera.app.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import bridge.AssetLoader;
import webkit.LoaderHandler;

public final class AssetWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public final AssetLoader assetLoader;
    public final FrameLayout container;

    public AssetWebViewClient(MainActivity mainActivity, AssetLoader loader, FrameLayout frameLayout) {
        activity = mainActivity;
        assetLoader = loader;
        container = frameLayout;
    }

    /**
     * Only main-frame failures show the error screen; a failed image or script request leaves the
     * page as it is.
     */
    @Override
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError webResourceError) {
        if (request.isForMainFrame()) {
            activity.showError(container, "FORM369 could not open. Your saved documents remain on this device.");
        }
    }

    /**
     * Removes and destroys the dead view and clears activity.webView, so back handling later sees
     * null and moves the task to the background. Returning true marks the crash as handled, so the
     * app process keeps running.
     */
    @Override
    public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        container.removeView(webView);
        webView.destroy();
        activity.webView = null;
        activity.showError(container, "The PDF renderer closed. Reopen FORM369 to continue with your saved documents.");
        return true;
    }

    /**
     * Serves asset-route files only; any request that matches no route ends in the 403 at the
     * bottom.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (MainActivity.isAppAssetUrl(activity, url)) {
            WebResourceResponse webResourceResponse = null;
            // The first route whose https authority and path prefix match serves the asset.
            Iterator it = ((ArrayList) assetLoader.delegate).iterator();
            while (it.hasNext()) {
                LoaderHandler assetRoute = (LoaderHandler) it.next();
                String prefix = assetRoute.prefix;
                // A route applies only to https URLs whose authority equals the route's and whose
                // path starts with its prefix. Example: prefix "/assets/" and path
                // "/assets/js/app.js" give relative path "js/app.js".
                AssetLoader handler = (url.getScheme().equals("http") || (!url.getScheme().equals("http") && !url.getScheme().equals("https")) || !url.getAuthority().equals(assetRoute.authority) || !url.getPath().startsWith(prefix)) ? null : assetRoute.handler;
                if (handler != null) {
                    String path = url.getPath();
                    String relativePath = path.replaceFirst(prefix, "");
                    try {
                        AssetLoader assetHelper = (AssetLoader) handler.delegate;
                        // One leading slash is dropped so the name is relative to the assets root,
                        // but a lone "/" is kept.
                        String assetPath = (relativePath.length() > 1 && relativePath.charAt(0) == '/') ? relativePath.substring(1) : relativePath;
                        InputStream stream = ((MainActivity) assetHelper.delegate).getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
                        // Compressed .svgz files are inflated while streaming, so the page
                        // receives plain SVG.
                        InputStream content = assetPath.endsWith(".svgz") ? new GZIPInputStream(stream) : stream;
                        webResourceResponse = new WebResourceResponse(AssetLoader.guessMimeType(relativePath), null, content);
                    } catch (IOException e) {
                        Log.e("WebViewAssetLoader", "Error opening asset path: ".concat(relativePath), e);
                        // An asset that cannot be opened still stops the route search and yields
                        // an empty response, which then gets the headers below instead of the 403.
                        webResourceResponse = new WebResourceResponse(null, null, null);
                    }
                    break;
                }
            }
            if (webResourceResponse != null) {
                String path2 = url.getPath();
                // The guessed type is overridden because module scripts need a JavaScript type and
                // streaming WebAssembly compilation needs application/wasm.
                if (path2 != null && path2.endsWith(".mjs")) {
                    webResourceResponse.setMimeType("application/javascript");
                }
                if (path2 != null && path2.endsWith(".wasm")) {
                    webResourceResponse.setMimeType("application/wasm");
                }
                // The policy limits scripts, styles, fonts, images and connections to the page's
                // own origin plus the listed data and blob sources, allows WebAssembly
                // compilation, and blocks frames and plugins.
                webResourceResponse.setResponseHeaders(Map.ofEntries(new AbstractMap.SimpleEntry<>("Content-Security-Policy", "default-src 'self'; script-src 'self' 'wasm-unsafe-eval'; worker-src 'self' blob:; connect-src 'self' blob:; img-src 'self' data: blob:; font-src 'self' data: blob:; style-src 'self' 'unsafe-inline'; frame-src 'none'; object-src 'none'; base-uri 'self'"), new AbstractMap.SimpleEntry<>("X-Content-Type-Options", "nosniff")));
                return webResourceResponse;
            }
        }
        return new WebResourceResponse("text/plain", "UTF-8", 403, "Blocked", Collections.emptyMap(), new ByteArrayInputStream(new byte[0]));
    }

    /**
     * Asset URLs load in place. Any other URL is kept out of the view; only a user-tapped
     * main-frame https link goes to an external app, and nothing happens if none can open it.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        Uri url = request.getUrl();
        if (MainActivity.isAppAssetUrl(activity, url)) {
            return false;
        }
        if (request.isForMainFrame() && request.hasGesture() && "https".equals(request.getUrl().getScheme())) {
            try {
                activity.startActivity(new Intent("android.intent.action.VIEW", request.getUrl()));
            } catch (ActivityNotFoundException unused) {
            }
        }
        return true;
    }

}
