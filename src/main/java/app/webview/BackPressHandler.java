/*
 * Back-gesture handler: without a WebView it sends the task to the background; otherwise it
 * dispatches a cancelable back event in the page and leaves the decision to BackResultCallback.
 */
package app.webview;

import android.webkit.WebView;
import android.window.OnBackInvokedCallback;

import com.solvera.app.MainActivity;

public final class BackPressHandler implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackPressHandler(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onBackInvoked() {
        WebView webView = activity.webView;
        if (webView == null) {
            activity.moveTaskToBack(true);
        } else {
            webView.evaluateJavascript("window.dispatchEvent(new Event('form369:back',{cancelable:true}))", new BackResultCallback(activity));
        }
    }

}
