/*
 * Keeps the WebView's reply proxy for one message, so that a later task can post its answer back
 * to the frame that sent the message.
 */
package bridge;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

/** Posts replies to the page object that sent a message. */
public final class PortResponder {
    public final JsReplyProxyBoundaryInterface replyProxy;

    public PortResponder(JsReplyProxyBoundaryInterface replyProxy) {
        this.replyProxy = replyProxy;
    }
}
