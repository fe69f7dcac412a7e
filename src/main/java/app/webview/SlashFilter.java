/*
 * Keeps only strings containing a slash, dropping bare extensions such as ".pdf".
 */
package app.webview;

import java.util.function.Predicate;

public final class SlashFilter implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return ((String) obj).contains("/");
    }

}
