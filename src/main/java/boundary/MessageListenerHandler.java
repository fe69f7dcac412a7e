/*
 * Unpacks the WebView's reflective onPostMessage call into plain Java values and passes them on.
 * The message handler in args[1] becomes text, and the reply proxy in args[4] becomes a
 * PortResponder. Both are handed to the WebkitToAndroidListener that the AssetLoader's delegate
 * must hold.
 */
package boundary;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import app.webview.WebkitToAndroidListener;
import bridge.AssetLoader;
import bridge.FactoryHolder;
import bridge.PortResponder;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;

/**
 * The WebView calls this with onPostMessage(view, message, sourceOrigin, isMainFrame, replyProxy);
 * the page's text and its reply port go to the listener in its delegate.
 */
public final class MessageListenerHandler implements InvocationHandler {
    public final AssetLoader listener;

    public MessageListenerHandler(AssetLoader assetLoader) {
        listener = assetLoader;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        // Only onPostMessage does any work. Any other method the WebView calls does nothing and
        // gets null.
        if ("onPostMessage".equals(method.getName())) {
            // args[1] and args[4] are the message and replyProxy slots of onPostMessage(view,
            // message, sourceOrigin, isMainFrame, replyProxy). Each is wrapped with
            // FactoryHolder.wrap so it can be called through the app's boundary types.
            String text = FactoryHolder.wrap(WebMessageBoundaryInterface.class, (InvocationHandler) args[1]).getData();
            PortResponder reply = new PortResponder(FactoryHolder.wrap(JsReplyProxyBoundaryInterface.class, (InvocationHandler) args[4]));
            ((WebkitToAndroidListener) listener.delegate).onPostMessage(text, reply);
        }
        // onPostMessage returns void, so null is the only value to give back.
        return null;
    }
}
