/*
 * Exercises the export protocol the page speaks through Form369Native. begin declares a size, a
 * name and a type, and returns a transfer id. chunk sends base64 data, and finish opens an
 * ACTION_CREATE_DOCUMENT picker with request code 42. The finish reply waits until the picker
 * returns, then reports saved true or false. Cancelling, failing or completing always clears
 * pendingExports. Every reply echoes the request id, and errors are plain messages.
 */
package com.solvera.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Exports that the page hands over through Form369Native. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    static final String SAVE_FAILED = "The file could not be saved. Choose another destination and try again.";
    MainActivity activity;

    @Before
    public void start() {
        activity = Harness.start();
    }

    String send(String message) throws Exception {
        return Harness.post(activity, message).toString();
    }

    String begin(String id, long size, String name, String mime) throws Exception {
        // Messages use unquoted keys and single-quoted strings, which the app's parser accepts.
        return send("{id:'" + id + "',action:'begin',size:" + size + ",name:'" + name + "',mime:'" + mime + "'}");
    }

    String act(String id, String action, String transfer, String extra) throws Exception {
        return send("{id:'" + id + "',action:'" + action + "',transfer:'" + transfer + "'" + extra + "}");
    }

    /**
     * Builds the expected reply list holding one reply object, with the id first and then any
     * extra fields.
     */
    static String reply(String id, String fields) {
        return "[{\"id\":\"" + id + "\"" + fields + "}]";
    }

    /** The one reply in a list of replies, as JSON. */
    static JSONObject only(String replies) throws Exception {
        // Removes only the outer brackets, so this works only when the list holds exactly one
        // reply.
        return new JSONObject(replies.replaceAll("^\\[|\\]$", ""));
    }

    static String error(String id, String message) {
        return reply(id, ",\"error\":\"" + message + "\"");
    }

    /** Begins a three-byte export, sends it and finishes it: the picker is up, the reply pending. */
    List<String> uploaded() throws Exception {
        String transfer = only(begin("1", 3, "a.pdf", "application/pdf")).getString("transfer");
        // A chunk gets its reply at once. The finish reply arrives only after the picker returns,
        // so uploaded hands back the live list.
        assertEquals(reply("2", ""), act("2", "chunk", transfer, ",data:'YWJj'"));
        return Harness.post(activity, "{id:'3',action:'finish',transfer:'" + transfer + "'}");
    }

    void pick(int result, Uri target) throws Exception {
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(42, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, result, target == null ? null : new Intent().setData(target));
        // The save runs after the result arrives, so settle drains the executor and the main
        // looper before any assertion.
        Harness.settle(activity);
    }

    @Test
    public void savesTheUploadedFileWhereTheUserChooses() throws Exception {
        List<String> replies = uploaded();
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());
        assertEquals("a.pdf", picker.getStringExtra(Intent.EXTRA_TITLE));
        File target = new File(activity.getCacheDir(), "saved.pdf");
        pick(Activity.RESULT_OK, Uri.fromFile(target));
        assertEquals(List.of("{\"id\":\"3\",\"saved\":true}"), replies);
        // The file holds exactly the uploaded bytes, and the finished transfer is removed.
        assertEquals("abc", Files.readString(target.toPath()));
        assertTrue(activity.pendingExports.isEmpty());
    }

    @Test
    public void refusesWhatTheTransferRulesForbid() throws Exception {
        // A size of zero is refused with the same message as an oversize export.
        assertEquals(error("1", "The export exceeds the 140 MB file limit."), begin("1", 0, "a.pdf", "application/pdf"));
        // 146800641 is 140 × 1024 × 1024 + 1, one byte over the limit. So exactly 146800640 is
        // still allowed.
        assertEquals(error("2", "The export exceeds the 140 MB file limit."), begin("2", 146800641, "a.pdf", "application/pdf"));
        assertEquals(error("3", "Unsupported export type."), begin("3", 3, "a.txt", "text/plain"));
        // The name contains a slash, a backslash and a newline. Each becomes "_", and the result
        // is cut to 160 characters.
        String transfer = only(begin("4", 3, "a/b\\\\c\\n" + "x".repeat(200), "application/pdf")).getString("transfer");
        assertEquals(("a_b_c_" + "x".repeat(200)).substring(0, 160), activity.pendingExports.get(transfer).fileName);
        // Only one export may be pending, so a second begin is refused while transfer 4 lives.
        assertEquals(error("5", "Another file is being saved."), begin("5", 3, "b.pdf", "application/pdf"));
        assertEquals(error("6", "The export expired. Please export again."), act("6", "chunk", "unknown", ",data:'YQ=='"));
        // This chunk is refused without being stored. Step 8 still finds the export incomplete.
        assertEquals(error("7", "Invalid file chunk."), act("7", "chunk", transfer, ",data:'YWJjZA=='"));
        assertEquals(error("8", "The export is incomplete."), act("8", "finish", transfer, ""));
        assertEquals(error("9", "Unknown file action."), act("9", "rename", transfer, ""));
        // cancel answers saved:false and removes the transfer. That is why finishing it afterwards
        // reports it as expired.
        assertEquals(reply("10", ",\"saved\":false"), act("10", "cancel", transfer, ""));
        assertEquals(error("11", "The export expired. Please export again."), act("11", "finish", transfer, ""));
        // Text that isn't JSON still gets a reply, with an empty id, because no id could be read.
        JSONObject bad = only(send("not json"));
        assertEquals("", bad.getString("id"));
        assertFalse(bad.getString("error").isEmpty());
    }

    @Test
    public void answersSavedFalseWhenThePickerIsCancelledOrTheDestinationFails() throws Exception {
        List<String> cancelled = uploaded();
        pick(Activity.RESULT_CANCELED, null);
        assertEquals(List.of("{\"id\":\"3\",\"saved\":false}"), cancelled);
        List<String> failed = uploaded();
        // The parent directory doesn't exist, so writing fails. The reply carries both the error
        // and saved:false.
        pick(Activity.RESULT_OK, Uri.fromFile(new File(activity.getCacheDir(), "missing/dir/saved.pdf")));
        assertEquals(List.of("{\"id\":\"3\",\"error\":\"" + SAVE_FAILED + "\",\"saved\":false}"), failed);
        assertTrue(activity.pendingExports.isEmpty());
    }
}
