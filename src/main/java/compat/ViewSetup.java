/*
 * Installs a padding listener on a view. It replaces whatever insets listener the view had before.
 */
package compat;

import android.view.View;

public final class ViewSetup {
    public static void attachListener(View view, PaddingInsetsListener listener) {
        view.setOnApplyWindowInsetsListener(listener);
    }
}
