/*
 * Passes the result of copying an export to the activity's completePending, deriving the success
 * flag from the message.
 */
package app.webview;

import com.solvera.app.MainActivity;

public final class ShowErrorTask implements Runnable {
    public final MainActivity activity;
    public final String message;

    public ShowErrorTask(MainActivity mainActivity, String text) {
        activity = mainActivity;
        message = text;
    }

    @Override
    public final void run() {
        // A null message means the save succeeded.
        activity.completePending(message == null, message);
    }

}
