/*
 * Helpers shared by the Robolectric tests. They start MainActivity through its full setup, post
 * text to the Form369Native bridge as the page would, drain the app's executor and the main
 * looper, reach into the error screen's views, and open file choosers through the chrome client.
 */
package com.solvera.app;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the launcher does and plays the page's and the system's parts. */
final class Harness {
    static final String ORIGIN = "https://appassets.androidplatform.net";
    static final String ASSETS = ORIGIN + "/assets/";

    static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static MainActivity start() {
        return launch().get();
    }

    /** Posts text to Form369Native as the page does; the app's replies land in the list. */
    static List<String> post(MainActivity activity, String text) throws Exception {
        // The text is posted as if from ORIGIN, the only origin the bridge allows. The returned
        // list collects every reply the app posts back.
        List<String> replies = SupportLibReflectionUtil.post(activity.webView, "Form369Native", ORIGIN, text);
        settle(activity);
        return replies;
    }

    /** Runs what the executor and the main looper have queued until both are idle. */
    static void settle(MainActivity activity) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            // Waiting on an empty task queued behind earlier work lets that work run first.
            activity.executor.submit(() -> { }).get();
            // The loop repeats because main-looper work can queue executor work and the other way
            // round. It stops only once the executor has been drained and the looper is idle.
            if (main.isIdle()) return;
            main.idle();
        }
    }

    /** The error screen: its message and its button. */
    static LinearLayout errorScreen(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the layout content, then its first child, then that child's first child, which
        // is the LinearLayout. In it the message is child 0 and the button is child 1.
        return (LinearLayout) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static String errorText(MainActivity activity) {
        return ((TextView) errorScreen(activity).getChildAt(0)).getText().toString();
    }

    /** Asks the page's chrome client for a file chooser, as the WebView does for a file input. */
    static void choose(MainActivity activity, ValueCallback<Uri[]> callback, String... acceptTypes) {
        // These parameters describe a single-file open with the given accept types, no capture, no
        // title or file-name hint, and no ready-made intent.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, callback, new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return acceptTypes; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public android.content.Intent createIntent() { return null; }
        });
    }
}
