// Stand-in for the Android System WebView's support-library glue, which a device's WebView ships
// and Robolectric has not; on the test class path only. It gives the provider factory that the
// app loads from the WebView's class loader, keeps the message listeners that the app registers,
// and does the page's part: posting a text to a registered object from an origin.
package org.chromium.support_lib_glue;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;

public final class SupportLibReflectionUtil {
    /** The features this WebView lists; a test may change them. */
    public static final Set<String> features = new HashSet<>(Arrays.asList("WEB_MESSAGE_LISTENER", "CACHE_PROVIDER"));
    /** Each WebView's listeners, as {object name, origin rules, handler}. */
    private static final Map<WebView, List<Object[]>> listeners = new WeakHashMap<>();

    public static InvocationHandler createWebViewProviderFactory() {
        return (proxy, method, args) -> {
            // Only these two calls answer and any other throws; the real factory serves many more.
            switch (method.getName()) {
                case "getSupportedFeatures": return features.toArray(new String[0]);
                case "createWebView": return provider((WebView) args[0]);
                default: throw new UnsupportedOperationException(method.getName());
            }
        };
    }

    private static InvocationHandler provider(WebView view) {
        return (proxy, method, args) -> {
            // Only listener registration answers here; other provider calls throw.
            if (!method.getName().equals("addWebMessageListener")) throw new UnsupportedOperationException(method.getName());
            listeners.computeIfAbsent(view, v -> new ArrayList<>()).add(args);
            return null;
        };
    }

    /** The object names registered on the view, with their origin rules. */
    public static Map<String, List<String>> objects(WebView view) {
        Map<String, List<String>> names = new LinkedHashMap<>();
        for (Object[] l : listeners.getOrDefault(view, List.of())) names.put((String) l[0], Arrays.asList((String[]) l[1]));
        return names;
    }

    /**
     * The page posts text to its object named name, from origin. Listeners of that name that allow
     * the origin get it; the returned list fills with every text the app posts back.
     */
    public static List<String> post(WebView view, String name, String origin, String text) {
        List<String> replies = new CopyOnWriteArrayList<>();
        InvocationHandler message = (proxy, method, args) -> text;
        InvocationHandler reply = (proxy, method, args) -> {
            replies.add((String) args[0]);
            return null;
        };
        for (Object[] l : listeners.getOrDefault(view, List.of())) {
            // The origin must equal a rule exactly; the real WebView matches rules as patterns, so
            // a * rule never matches here.
            if (l[0].equals(name) && Arrays.asList((String[]) l[1]).contains(origin)) {
                WebMessageListenerBoundaryInterface listener = (WebMessageListenerBoundaryInterface) Proxy.newProxyInstance(
                        SupportLibReflectionUtil.class.getClassLoader(), new Class<?>[]{WebMessageListenerBoundaryInterface.class}, (InvocationHandler) l[2]);
                // Always says main frame; the real WebView reports the frame that posted.
                listener.onPostMessage(view, message, Uri.parse(origin), true, reply);
            }
        }
        return replies;
    }
}
