/*
 * Gives tests a WebResourceRequest to hand a WebViewClient: the caller picks the URL and the
 * main-frame and gesture flags, and everything else is fixed.
 */
package com.solvera.app;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Map;

/** A GET request as the WebView hands it to its client. */
final class PageRequest implements WebResourceRequest {
    final Uri url;
    final boolean mainFrame;
    final boolean gesture;

    PageRequest(String url, boolean mainFrame, boolean gesture) {
        this.url = Uri.parse(url);
        this.mainFrame = mainFrame;
        this.gesture = gesture;
    }

    @Override public Uri getUrl() { return url; }
    @Override public boolean isForMainFrame() { return mainFrame; }
    /**
     * Fixed as a plain first load: never a redirect, always GET, no request headers, so a client's
     * branches on those never run for this request.
     */
    @Override public boolean isRedirect() { return false; }
    @Override public boolean hasGesture() { return gesture; }
    @Override public String getMethod() { return "GET"; }
    @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
}
