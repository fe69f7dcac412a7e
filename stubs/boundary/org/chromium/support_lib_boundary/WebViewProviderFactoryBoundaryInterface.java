// Stand-in for the Android System WebView support-library boundary, which the real WebView library
// ships and no registry here serves: only the members that this app calls.
package org.chromium.support_lib_boundary;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

/** The installed WebView's provider factory. */
public interface WebViewProviderFactoryBoundaryInterface {
    String[] getSupportedFeatures();

    InvocationHandler createWebView(WebView webView);
}
