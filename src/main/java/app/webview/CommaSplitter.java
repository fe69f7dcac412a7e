/*
 * Splits one accept string at commas into a stream of its untrimmed parts, for flatMap.
 */
package app.webview;

import java.util.Arrays;
import java.util.function.Function;

public final class CommaSplitter implements Function {
    @Override
    public final Object apply(Object obj) {
        return Arrays.stream(((String) obj).split(","));
    }

}
