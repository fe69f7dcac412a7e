/*
 * Final step of a save: drops the transfer through discardExport, then answers the page's original
 * request with the given error and a "saved" flag. It carries everything the reply needs, so it
 * can be posted to another thread and run later.
 */
package app.webview;

import com.solvera.app.MainActivity;

import bridge.PortResponder;

public final class SavedNotifier implements Runnable {
    public final MainActivity activity;
    public final ExportTransfer transfer;
    public final PortResponder responder;
    public final String requestId;
    public final String error;
    public final boolean savedFlag;

    public SavedNotifier(MainActivity mainActivity, ExportTransfer exportTransfer, PortResponder portResponder, String requestId, String error, boolean savedFlag) {
        activity = mainActivity;
        transfer = exportTransfer;
        responder = portResponder;
        this.requestId = requestId;
        this.error = error;
        this.savedFlag = savedFlag;
    }

    @Override
    public final void run() {
        activity.discardExport(transfer);
        activity.sendReply(responder, requestId, error, "saved", savedFlag);
    }

}
