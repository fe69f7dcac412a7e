/*
 * Gives the page a file picker and refuses all its permission requests. A chooser request opens
 * the system document picker with MIME filters taken from the page's accept list, and the callback
 * is parked on the activity until the result arrives.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import com.solvera.app.MainActivity;

import java.util.Arrays;

public final class FileChooserChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public FileChooserChromeClient(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        permissionRequest.deny();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // An earlier unanswered chooser is completed with null before being replaced, so it does
        // not wait forever.
        ValueCallback<Uri[]> previousCallback = activity.fileChooserCallback;
        if (previousCallback != null) {
            previousCallback.onReceiveValue(null);
        }
        activity.fileChooserCallback = valueCallback;
        Intent type = new Intent("android.intent.action.OPEN_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType("*/*");
        // Accept types may hold comma-separated lists; only full MIME types are passed on.
        String[] filter = (String[]) Arrays.stream(fileChooserParams.getAcceptTypes()).flatMap(new CommaSplitter()).filter(new SlashFilter()).toArray(new StringArrayFactory());
        if (filter.length == 1) {
            type.setType(filter[0]);
        } else if (filter.length > 1) {
            type.putExtra("android.intent.extra.MIME_TYPES", filter);
        }
        try {
            activity.startActivityForResult(type, 41);
        } catch (ActivityNotFoundException unused) {
            // The callback is answered and cleared at once; true is still returned because the
            // request is settled.
            activity.fileChooserCallback.onReceiveValue(null);
            activity.fileChooserCallback = null;
            Toast.makeText(activity, "A file picker is unavailable.", Toast.LENGTH_LONG).show();
        }
        return true;
    }

}
