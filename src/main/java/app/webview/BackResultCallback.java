/*
 * Finishes a back gesture from the page's script result: it goes back one WebView history entry if
 * possible, otherwise sends the task to the background. Any other result, such as a cancelled
 * event, changes nothing.
 */
package app.webview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.solvera.app.MainActivity;

public final class BackResultCallback implements ValueCallback<String> {
    public final MainActivity activity;

    public BackResultCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    // The page returns "true" when no handler cancelled its back event.
    @Override
    public final void onReceiveValue(String value) {
        if ("true".equals(value)) {
            WebView webView = activity.webView;
            if (webView != null && webView.canGoBack()) {
                activity.webView.goBack();
            } else {
                activity.moveTaskToBack(true);
            }
        }
    }

}
