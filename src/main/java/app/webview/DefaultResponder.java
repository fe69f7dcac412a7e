package app.webview;

import h.c_2;

/**
 * Empty implementation of c_2; it adds no behaviour of its own.
 */
public final class DefaultResponder implements c_2 {
}
