/*
 * Applies the system-window insets as padding, so the view's content is laid out inside the area
 * the bars leave free.
 */
package compat;

import android.view.View;
import android.view.WindowInsets;

/**
 * Window-insets listener that pads the view by the system-window insets, so content stays clear
 * of the system bars.
 */
public interface PaddingInsetsListener extends View.OnApplyWindowInsetsListener {
    @Override
    default WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // The insets are returned as received, not consumed, so views further down can still see
        // them.
        return insets;
    }
}
