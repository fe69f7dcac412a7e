/*
 * Runs one export job, chosen by kind: posting a JSON reply over the page's message port, copying
 * a finished export's temp file into the document the user picked, or handling a page message that
 * drives an export through begin, chunk, finish and cancel. Transfers live in the activity's
 * pendingExports map keyed by a random id, and a begin is accepted only while that map is empty.
 * Finish hands the transfer to StartFilePickerTask on the UI thread, and the copy result returns
 * to the UI thread through ShowErrorTask.
 */
package app.webview;

import android.net.Uri;
import android.util.Base64;

import com.solvera.app.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

import bridge.PortResponder;
import bridge.WebViewFeatures;

import org.json.JSONObject;

public final class FileSaveTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final Object primary;
    public final Object secondary;

    /**
     * Generic constructor: kind 0 expects a responder and a JSONObject, kind 1 an ExportTransfer
     * and a destination Uri.
     */
    public FileSaveTask(MainActivity activity, Object primary, Object secondary, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Message constructor; kind 2 selects the default branch, which reads the message as a
     * transfer request.
     */
    public FileSaveTask(MainActivity mainActivity, String message, PortResponder portResponder) {
        kind = 2;
        this.activity = mainActivity;
        this.secondary = message;
        this.primary = portResponder;
    }

    // Kind 0 posts a JSON reply, kind 1 copies a finished export to the chosen document,
    // any other kind handles one transfer message from the page.
    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0: {
                PortResponder portResponder = (PortResponder) primary;
                JSONObject json = (JSONObject) secondary;
                // Replies are dropped once the activity is finishing.
                if (!mainActivity.isFinishing()) {
                    String text = json.toString();
                    // Posting needs the WebView message-listener feature; without it the task
                    // throws rather than skipping the reply.
                    if (!WebViewFeatures.messageListener.isSupported()) {
                        throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
                    }
                    portResponder.replyProxy.postMessage(text);
                }
                return;
            }
            case 1: {
                ExportTransfer exportTransfer = (ExportTransfer) primary;
                Uri uri = (Uri) secondary;
                String failure = null;
                try {
                    InputStream fileInputStream = new FileInputStream(exportTransfer.tempFile);
                    try {
                        // Mode "wt" truncates the destination, so an existing document is
                        // overwritten rather than appended to.
                        OutputStream openOutputStream = mainActivity.getContentResolver().openOutputStream(uri, "wt");
                        // These nested blocks close both streams on every path and attach close
                        // failures as suppressed exceptions, as try-with-resources would.
                        try {
                            if (openOutputStream == null) {
                                throw new IOException("Could not open the selected destination.");
                            }
                            // Copies in 64 KiB blocks until read returns -1.
                            byte[] buffer = new byte[65536];
                            while (true) {
                                int read = fileInputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                openOutputStream.write(buffer, 0, read);
                            }
                            openOutputStream.flush();
                        } catch (Throwable error) {
                            if (openOutputStream != null) {
                                try {
                                    openOutputStream.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                            }
                            throw error;
                        }
                        openOutputStream.close();
                    } catch (Throwable error) {
                        try {
                            fileInputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    fileInputStream.close();
                } catch (Exception unused) {
                    failure = "The file could not be saved. Choose another destination and try again.";
                }
                mainActivity.runOnUiThread(new ShowErrorTask(mainActivity, failure));
                return;
            }
            default: {
                String body = (String) secondary;
                PortResponder responder = (PortResponder) primary;
                HashMap transfers = mainActivity.pendingExports;
                // Stays empty until the id is parsed, so an unparsable message is still answered,
                // with an empty id.
                String requestId = "";
                try {
                    JSONObject json = new JSONObject(body);
                    requestId = json.getString("id");
                    String action = json.getString("action");
                    if ("begin".equals(action)) {
                        if (transfers.isEmpty()) {
                            ExportTransfer created = new ExportTransfer();
                            long size = json.getLong("size");
                            created.size = size;
                            // 146800640 is 140 × 1048576, the 140 MB of the message; sizes 0 and
                            // 146800641 are both rejected.
                            if (size >= 1 && size <= 146800640L) {
                                created.transferId = UUID.randomUUID().toString();
                                // Control characters, slashes and backslashes become underscores,
                                // so "a/b\c.pdf" becomes "a_b_c.pdf"; the result is then cut to
                                // 160 characters.
                                String safeName = json.getString("name").replaceAll("[\\p{Cntrl}/\\\\]", "_");
                                created.fileName = safeName;
                                int length = safeName.length();
                                if (length > 160) {
                                    created.fileName = created.fileName.substring(0, 160);
                                }
                                created.mimeType = json.getString("mime");
                                // The MIME type must be in ExportTypes.allowed(), otherwise
                                // the begin fails.
                                if (ExportTypes.allowed().contains(created.mimeType)) {
                                    // The temp file goes in the cache's exports folder; an
                                    // IOException here is caught below and sent as the error
                                    // reply.
                                    created.tempFile = File.createTempFile("form369-", ".tmp", new File(mainActivity.getCacheDir(), "exports"));
                                    created.output = new FileOutputStream(created.tempFile);
                                    transfers.put(created.transferId, created);
                                    // The reply carries the new transfer id, which later chunk,
                                    // finish and cancel messages send back as "transfer".
                                    mainActivity.sendReply(responder, requestId, null, "transfer", created.transferId);
                                    return;
                                }
                                throw new IOException("Unsupported export type.");
                            }
                            throw new IOException("The export exceeds the 140 MB file limit.");
                        }
                        throw new IOException("Another file is being saved.");
                    }
                    // Non-begin actions need a "transfer" key; an unknown id is reported as
                    // expired.
                    ExportTransfer transfer = (ExportTransfer) transfers.get(json.getString("transfer"));
                    if (transfer == null) {
                        throw new IOException("The export expired. Please export again.");
                    } else if ("chunk".equals(action)) {
                        byte[] chunk = Base64.decode(json.getString("data"), Base64.NO_WRAP);
                        FileOutputStream output = transfer.output;
                        // A chunk must decode to at most 98304 bytes and must not pass the
                        // declared size: with size 100 and 90 written, a 20-byte chunk is
                        // rejected, a 10-byte one accepted.
                        if (output == null || chunk.length > 98304 || transfer.bytesWritten + chunk.length > transfer.size) {
                            throw new IOException("Invalid file chunk.");
                        }
                        output.write(chunk);
                        transfer.bytesWritten += chunk.length;
                        mainActivity.sendReply(responder, requestId, null);
                    } else if ("finish".equals(action)) {
                        FileOutputStream output = transfer.output;
                        // Finish needs exactly the declared byte count; clearing output afterwards
                        // makes later chunks on this transfer fail.
                        if (output == null || transfer.bytesWritten != transfer.size) {
                            throw new IOException("The export is incomplete.");
                        }
                        output.close();
                        transfer.output = null;
                        // No reply is sent here; the picker task receives the request id and
                        // responder so the later save step can answer.
                        mainActivity.runOnUiThread(new StartFilePickerTask(mainActivity, transfer, requestId, responder));
                    } else if (!"cancel".equals(action)) {
                        throw new IOException("Unknown file action.");
                    } else {
                        // Cancel discards the transfer and reports it as not saved.
                        mainActivity.discardExport(transfer);
                        mainActivity.sendReply(responder, requestId, null, "saved", false);
                    }
                } catch (Exception e) {
                    String message = e.getMessage();
                    if (message == null) {
                        message = "Could not save this file.";
                    }
                    mainActivity.sendReply(responder, requestId, message);
                }
                return;
            }
        }
    }

}
