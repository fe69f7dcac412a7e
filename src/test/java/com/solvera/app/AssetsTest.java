/*
 * Drives the WebView client's request interception and navigation decisions directly. Only exact
 * https URLs on the asset host under /assets/ are served, with security headers, a gunzipped body
 * for .svgz files and forced module types. Every other URL gets an empty 403. Tapped https links
 * in the main frame open in another app.
 */
package com.solvera.app;

import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solvera.app.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Serving the bundled pages and links, through the WebView's client. */
@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
    MainActivity activity;
    WebViewClient client;

    @Before
    public void start() {
        activity = Harness.start();
        client = shadowOf(activity.webView).getWebViewClient();
    }

    WebResourceResponse get(String url) {
        // Asset requests are made as subresource loads without a gesture, so navigation rules
        // don't apply here.
        return client.shouldInterceptRequest(activity.webView, new PageRequest(url, false, false));
    }

    static String body(WebResourceResponse response) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        response.getData().transferTo(out);
        return out.toString("UTF-8");
    }

    boolean navigate(String url, boolean mainFrame, boolean gesture) {
        return client.shouldOverrideUrlLoading(activity.webView, new PageRequest(url, mainFrame, gesture));
    }

    @Test
    public void servesTheBundledPageWithItsTypeAndHeaders() throws IOException {
        WebResourceResponse page = get(ASSETS + "index.html");
        assertEquals("text/html", page.getMimeType());
        assertTrue(body(page).startsWith("<!DOCTYPE html>"));
        assertEquals("nosniff", page.getResponseHeaders().get("X-Content-Type-Options"));
        // Only the start of the policy is pinned, so directives added after script-src don't break
        // the test.
        assertTrue(page.getResponseHeaders().get("Content-Security-Policy").startsWith("default-src 'self'; script-src 'self' 'wasm-unsafe-eval';"));
    }

    @Test
    public void gunzipsSvgzForcesModuleTypesAndAnswersMissingAssetsEmpty() throws IOException {
        WebResourceResponse icon = get(ASSETS + "icon.svgz");
        assertEquals("<svg/>", body(icon));
        assertEquals("image/svg+xml", icon.getMimeType());
        assertEquals("application/javascript", get(ASSETS + "app.mjs").getMimeType());
        assertEquals("application/wasm", get(ASSETS + "app.wasm").getMimeType());
        WebResourceResponse missing = get(ASSETS + "missing.html");
        // A missing asset still gets a response object with the nosniff header, but it has no type
        // and no data. It is not a 403.
        assertNull(missing.getMimeType());
        assertNull(missing.getData());
        assertEquals("nosniff", missing.getResponseHeaders().get("X-Content-Type-Options"));
    }

    @Test
    public void forbidsEveryOtherUrl() throws IOException {
        // The four URLs fail for different reasons: the http scheme, another host, an explicit
        // :443 port and a path outside /assets/. Each must give 403 with an empty body.
        for (String url : List.of("http://appassets.androidplatform.net/assets/index.html", "https://example.com/assets/index.html",
                "https://appassets.androidplatform.net:443/assets/index.html", "https://appassets.androidplatform.net/index.html")) {
            WebResourceResponse blocked = get(url);
            assertEquals(url, 403, blocked.getStatusCode());
            assertEquals("", body(blocked));
        }
    }

    @Test
    public void loadsAssetsInPlaceAndOpensTappedHttpsLinksElsewhere() {
        // false lets the WebView load the asset page itself.
        assertFalse(navigate(ASSETS + "help.html", true, true));
        // true means the app handled the link: a main-frame https tap becomes an ACTION_VIEW
        // intent for that URL.
        assertTrue(navigate("https://example.com/form", true, true));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/form", view.getDataString());
        // Without a gesture, in a subframe, or over http, the load is still blocked, but no intent
        // is started.
        assertTrue(navigate("https://example.com/form", true, false));
        assertTrue(navigate("https://example.com/form", false, true));
        assertTrue(navigate("http://example.com/form", true, true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Now starting an activity that nothing can resolve throws. The link is still reported as
        // handled, so the failure is caught rather than letting the WebView load it.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(navigate("https://example.com/form", true, true));
    }
}
