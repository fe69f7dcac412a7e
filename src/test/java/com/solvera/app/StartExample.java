/*
 * Drives one startup under Robolectric and prints what happened. Harness.start gives the launched
 * activity, and the WebView shadow gives the URL the app last loaded. That URL goes back through
 * the app's own WebViewClient as a main-frame GET without a gesture, to show what the client
 * serves for it.
 */
package com.solvera.app;

import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, then asks the WebView's client for the page the WebView was
 * told to load, as the WebView would. Asserts nothing; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        MainActivity activity = Harness.start();
        String url = shadowOf(activity.webView).getLastLoadedUrl();
        WebResourceResponse page = shadowOf(activity.webView).getWebViewClient()
                .shouldInterceptRequest(activity.webView, new PageRequest(url, true, false));
        System.out.println("loaded:  " + url);
        System.out.println("served:  " + page.getStatusCode() + " " + page.getMimeType());
        System.out.println("page:    " + new BufferedReader(new InputStreamReader(page.getData())).readLine());
        // Lists the object names and origin rules that the app registered with the glue during
        // start.
        System.out.println("objects: " + SupportLibReflectionUtil.objects(activity.webView));
    }
}
