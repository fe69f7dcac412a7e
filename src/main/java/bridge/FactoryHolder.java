/*
 * Finds the WebView's support-library factory once, when the class is first used, by loading the
 * glue class through the WebView's class loader. Any failure, such as the class or method being
 * absent, leaves factory null, so every caller must check for null, as
 * AtomicSupport.supportsFeature does. wrap is also the way every other WebView-side handler is
 * made callable through an app-side interface.
 */
package bridge;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

/**
 * The installed WebView's support-library factory, loaded once from the WebView's class loader;
 * null when the WebView has none.
 */
public final class FactoryHolder {
    public static final WebViewProviderFactoryBoundaryInterface factory = load();

    private static WebViewProviderFactoryBoundaryInterface load() {
        try {
            // Passing false loads the glue class without running its static initializer. The
            // initializer then runs when the static method is invoked.
            Class<?> glue = Class.forName("org.chromium.support_lib_glue.SupportLibReflectionUtil", false, WebView.getWebViewClassLoader());
            return wrap(WebViewProviderFactoryBoundaryInterface.class, (InvocationHandler) glue.getDeclaredMethod("createWebViewProviderFactory").invoke(null));
        } catch (Exception e) {
            // Catching Exception turns every reflective failure into "no factory", not a crash at
            // class initialization.
            return null;
        }
    }

    /** Gives a handler from the WebView's side the app's boundary type. */
    public static <T> T wrap(Class<T> type, InvocationHandler handler) {
        // The proxy lives in the app's class loader and implements only the given interface. Each
        // call goes to the WebView-side handler, which dispatches by method.
        return type.cast(Proxy.newProxyInstance(FactoryHolder.class.getClassLoader(), new Class<?>[]{type}, handler));
    }
}
