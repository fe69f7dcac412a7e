package app.webview;

import compat.PaddingInsetsListener;

/**
 * Empty implementation of PaddingInsetsListener; it adds no behaviour of its own.
 */
public final class DefaultResponder implements PaddingInsetsListener {
}
