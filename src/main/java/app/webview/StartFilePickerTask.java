/*
 * Runs on the UI thread after an export finishes and asks the user where to save it. The transfer,
 * request id and responder are stored on the activity first, so the result of the create-document
 * request (code 42) can reach them; with no picker app, the pending save is completed as failed at
 * once.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.solvera.app.MainActivity;

import bridge.PortResponder;

public final class StartFilePickerTask implements Runnable {
    public final MainActivity activity;
    public final ExportTransfer transfer;
    public final String requestId;
    public final PortResponder responder;

    public StartFilePickerTask(MainActivity mainActivity, ExportTransfer exportTransfer, String requestId, PortResponder portResponder) {
        activity = mainActivity;
        transfer = exportTransfer;
        this.requestId = requestId;
        responder = portResponder;
    }

    @Override
    public final void run() {
        activity.pendingExport = transfer;
        activity.pendingExportId = requestId;
        activity.pendingReply = responder;
        try {
            activity.startActivityForResult(new Intent("android.intent.action.CREATE_DOCUMENT").addCategory("android.intent.category.OPENABLE").setType(transfer.mimeType).putExtra("android.intent.extra.TITLE", transfer.fileName), 42);
        } catch (ActivityNotFoundException unused) {
            activity.completePending(false, "A file picker is unavailable.");
        }
    }

}
