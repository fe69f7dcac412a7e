/*
 * Runs one of several numbered actions on the activity. Only index 3 does anything: it discards
 * every pending export. Any other index is a no-op.
 */
package tasks;

import java.util.ArrayList;

import app.webview.ExportTransfer;

import com.solvera.app.MainActivity;

/**
 * A task picked by index; index 3 discards every export still pending.
 */
public final class IndexedRunnable implements Runnable {
    public final MainActivity activity;
    public final int index;

    public IndexedRunnable(MainActivity mainActivity, int taskIndex) {
        activity = mainActivity;
        index = taskIndex;
    }

    @Override
    public final void run() {
        if (index == 3) {
            // Iterating over a copy of the values keeps the loop valid even if discardExport
            // removes the entry from pendingExports.
            for (ExportTransfer export : new ArrayList<>(activity.pendingExports.values())) {
                activity.discardExport(export);
            }
        }
    }
}
