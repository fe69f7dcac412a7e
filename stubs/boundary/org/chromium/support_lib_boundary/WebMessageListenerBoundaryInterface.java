// Stand-in for the Android System WebView support-library boundary, which the real WebView library
// ships and no registry here serves: only the members that this app calls.
package org.chromium.support_lib_boundary;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;

/** Receives what the page posts to a registered object. */
public interface WebMessageListenerBoundaryInterface {
    void onPostMessage(WebView view, InvocationHandler message, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyProxy);
}
