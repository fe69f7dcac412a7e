package app.webview;

import com.solvera.app.MainActivity;

/**
 * Posted to the UI thread so the pending export is always settled there, never on the worker.
 */
public final class ShowErrorTask implements Runnable {
    public final MainActivity activity;
    public final String message;

    public ShowErrorTask(MainActivity mainActivity, String text) {
        activity = mainActivity;
        message = text;
    }

    @Override
    public final void run() {
        int i = MainActivity.DEFAULT_FLAGS;
        MainActivity mainActivity = activity;
        String text = message;
        // A null message means the save succeeded.
        mainActivity.completePending(text == null, text);
    }

}
