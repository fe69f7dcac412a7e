/*
 * Receives the page's text and its reply port, and queues a FileSaveTask for them on the
 * activity's executor. The page gets no answer here: any reply comes from the task through the
 * port.
 */
package app.webview;

import bridge.PortResponder;

import com.solvera.app.MainActivity;

/**
 * Hands each message the page posts to Form369Native to the export worker.
 */
public final class WebkitToAndroidListener {
    public final MainActivity activity;

    public WebkitToAndroidListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public final void onPostMessage(String message, PortResponder reply) {
        // A new task is queued for every message, and each task gets the same activity and its own
        // reply port.
        activity.executor.execute(new FileSaveTask(activity, message, reply));
    }
}
