/*
 * Shows how the chrome client turns a page's file input into an ACTION_OPEN_DOCUMENT request with
 * code 41, and how it passes the result, or null, back through the page's callback. It also checks
 * that every permission request the page makes is denied.
 */
package com.solvera.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static com.solvera.app.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Opening a file for the page and its permission requests. */
@RunWith(RobolectricTestRunner.class)
public class ChooserTest {
    final MainActivity activity = start();
    final List<Uri[]> answers = new ArrayList<>();

    IntentForResult chooser(String... acceptTypes) {
        // All choosers share one answers list, so the order of answers follows the order in which
        // callbacks were answered.
        choose(activity, answers::add, acceptTypes);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void answersThePageWithThePickedFile() {
        IntentForResult picker = chooser("application/pdf");
        // 41 keeps this result apart from the export picker, which uses 42.
        assertEquals(41, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertTrue(picker.intent.hasCategory(Intent.CATEGORY_OPENABLE));
        assertEquals("application/pdf", picker.intent.getType());
        Uri file = Uri.parse("content://documents/form.pdf");
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, answers.get(0));
    }

    @Test
    public void filtersAcceptTypesAndAnswersNullWhenNothingIsPicked() {
        Intent several = chooser("image/png,.pdf", "text/plain").intent;
        assertEquals("*/*", several.getType());
        assertArrayEquals(new String[]{"image/png", "text/plain"}, several.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Intent extensions = chooser(".pdf").intent;
        assertEquals("*/*", extensions.getType());
        assertFalse(extensions.hasExtra(Intent.EXTRA_MIME_TYPES));
        shadowOf(activity).receiveResult(extensions, Activity.RESULT_CANCELED, null);
        // From here on, an unresolvable intent throws. The app answers with a toast and a null
        // result instead of failing.
        shadowOf(activity.getApplication()).checkActivities(true);
        chooser("application/pdf");
        assertEquals("A file picker is unavailable.", ShadowToast.getTextOfLatestToast());
        // Three requests and three null answers, including the first, which never got a result. No
        // chooser is left waiting, and the stored callback is cleared.
        assertArrayEquals(new Uri[][]{null, null, null}, answers.toArray());
        assertNull(activity.fileChooserCallback);
    }

    @Test
    public void deniesEveryPermissionRequest() {
        boolean[] denied = {false};
        shadowOf(activity.webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(ORIGIN); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            // Any grant fails the test, so only deny can pass it.
            @Override public void grant(String[] resources) { fail("granted"); }
            @Override public void deny() { denied[0] = true; }
        });
        assertTrue(denied[0]);
    }
}
