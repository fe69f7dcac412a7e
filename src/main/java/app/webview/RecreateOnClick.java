/*
 * Click listener that calls recreate on the activity, so a fresh instance runs its setup again.
 */
package app.webview;

import com.solvera.app.MainActivity;

public final class RecreateOnClick implements android.view.View.OnClickListener {
    public final MainActivity activity;

    public RecreateOnClick(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        activity.recreate();
    }

}
