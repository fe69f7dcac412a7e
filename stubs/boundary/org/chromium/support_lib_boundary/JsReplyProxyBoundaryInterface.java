// Stand-in for the Android System WebView support-library boundary, which the real WebView library
// ships and no registry here serves: only the members that this app calls.
package org.chromium.support_lib_boundary;

/** Posts a reply back to the page's object. */
public interface JsReplyProxyBoundaryInterface {
    void postMessage(String message);
}
