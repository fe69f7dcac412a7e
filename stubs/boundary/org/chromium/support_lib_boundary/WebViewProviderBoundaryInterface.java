// Stand-in for the Android System WebView support-library boundary, which the real WebView library
// ships and no registry here serves: only the members that this app calls.
package org.chromium.support_lib_boundary;

import java.lang.reflect.InvocationHandler;

/** One WebView's provider. */
public interface WebViewProviderBoundaryInterface {
    void addWebMessageListener(String jsObjectName, String[] allowedOriginRules, InvocationHandler listener);
}
