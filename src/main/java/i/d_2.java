package i;

import java.util.Collections;
import java.util.Set;

/** The MIME types an export may have. */
public final class d_2 {
    public static Set<String> a() {
        return Collections.singleton("application/pdf");
    }
}
