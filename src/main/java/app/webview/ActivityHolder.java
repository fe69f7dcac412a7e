/*
 * Holds a fixed reference to the main activity, set once when constructed.
 */
package app.webview;

import com.solvera.app.MainActivity;

public final class ActivityHolder {
    public final MainActivity activity;

    public ActivityHolder(MainActivity mainActivity) {
        activity = mainActivity;
    }
}
