// Stand-in for a device's Android System WebView provider, on the test class path only: like the
// provider, it gives WebView.getWebViewClassLoader() the class loader that holds the WebView's
// support-library glue (here the stand-in in org.chromium.support_lib_glue).
package systemwebview;

import android.webkit.WebView;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowSystemWebView extends ShadowWebView {
    @Implementation
    protected static ClassLoader getWebViewClassLoader() {
        return SupportLibReflectionUtil.class.getClassLoader();
    }
}
