/*
 * Stops the window fitting itself to the system windows, so views must apply insets themselves.
 * Both API levels use the same step.
 */
package compat;

import android.view.Window;

/** Lets the window draw behind the system bars. */
public final class WindowSetup {
    public static void applyApi35(Window window) {
        applyApi30(window);
    }

    public static void applyApi30(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
