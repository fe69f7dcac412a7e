/*
 * Supplies the single MIME type, application/pdf, that an export may carry.
 */
package app.webview;

import java.util.Collections;
import java.util.Set;

/** The MIME types an export may have. */
public final class ExportTypes {
    public static Set<String> allowed() {
        return Collections.singleton("application/pdf");
    }
}
