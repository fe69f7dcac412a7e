/*
 * Array generator for toArray, giving a String array of the requested length.
 */
package app.webview;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction {
    @Override
    public final Object apply(int state) {
        return new String[state];
    }

}
