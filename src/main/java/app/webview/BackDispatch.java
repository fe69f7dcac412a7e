/*
 * Registers the back callback at default priority, so system back gestures reach BackPressHandler.
 */
package app.webview;

import android.window.OnBackInvokedDispatcher;

public abstract class BackDispatch {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackPressHandler callback) {
        dispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                callback);
    }

}
