/*
 * Shows that starting up clears stale exports from the cache, locks down the WebView, exposes
 * Form369Native only to the asset origin, loads index.html and pads the root by the system insets.
 * It also covers the error screens for a main-frame load error, a gone renderer and a missing
 * message-listener feature, and a destroy that answers the chooser and discards pending exports.
 */
package com.solvera.app;

import android.graphics.Insets;
import android.net.Uri;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.chromium.support_lib_glue.SupportLibReflectionUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.solvera.app.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start, the error screens and shut-down. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @Test
    public void startClearsOldExportsLocksDownTheWebViewAndLoadsTheIndex() throws Exception {
        // A leftover file in cache/exports must be gone once start() returns.
        File old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exports/old.tmp");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        MainActivity activity = start();
        assertFalse(old.exists());
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertFalse(settings.getAllowFileAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertFalse(settings.supportMultipleWindows());
        assertFalse(settings.getJavaScriptCanOpenWindowsAutomatically());
        assertFalse(CookieManager.getInstance().acceptCookie());
        // The bridge object is registered with exactly one allowed origin.
        assertEquals(Map.of("Form369Native", List.of(ORIGIN)), SupportLibReflectionUtil.objects(activity.webView));
        assertEquals(ASSETS + "index.html", shadowOf(activity.webView).getLastLoadedUrl());
        View root = (View) activity.webView.getParent();
        // Insets of 1, 2, 3 and 4 must show up as left, top, right and bottom padding on the
        // WebView's parent.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build());
        assertEquals(List.of(1, 2, 3, 4), List.of(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()));
    }

    @Test
    public void mainFrameErrorShowsTheReopenScreenWhichRecreates() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // A failed subresource keeps the WebView in place. Only a main-frame error swaps in the
        // error screen.
        client.onReceivedError(activity.webView, new PageRequest(ASSETS + "logo.png", false, false), null);
        assertNotNull(activity.webView.getParent());
        client.onReceivedError(activity.webView, new PageRequest(ASSETS + "index.html", true, false), null);
        assertEquals("FORM369 could not open. Your saved documents remain on this device.", errorText(activity));
        // The button recreates the activity. Idling the main looper lets the recreation run, and
        // the controller then holds a new instance with a fresh WebView.
        errorScreen(activity).getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotSame(activity, controller.get());
        assertNotNull(controller.get().webView);
    }

    @Test
    public void goneRendererDropsTheWebView() {
        MainActivity activity = start();
        WebView view = activity.webView;
        // Returning true reports the crash as handled. The WebView is destroyed, removed from its
        // parent and nulled.
        assertTrue(shadowOf(view).getWebViewClient().onRenderProcessGone(view, null));
        assertNull(activity.webView);
        assertNull(view.getParent());
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertEquals("The PDF renderer closed. Reopen FORM369 to continue with your saved documents.", errorText(activity));
        // With no WebView, back backgrounds the task.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void withoutMessageListenerAsksForAWebViewUpdate() {
        // The feature list is shared static state, so the finally block restores it for later
        // tests.
        SupportLibReflectionUtil.features.remove("WEB_MESSAGE_LISTENER");
        try {
            MainActivity activity = start();
            assertNull(activity.webView);
            assertEquals("Update Android System WebView to open FORM369.", errorText(activity));
        } finally {
            SupportLibReflectionUtil.features.add("WEB_MESSAGE_LISTENER");
        }
    }

    @Test
    public void destroyAnswersTheChooserAndDiscardsPendingExports() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        WebView view = activity.webView;
        post(activity, "{id:'1',action:'begin',size:3,name:'a.pdf',mime:'application/pdf'}");
        // begin has already created the export's temp file, and destroy must delete it.
        File temp = activity.pendingExports.values().iterator().next().tempFile;
        List<Uri[]> answers = new ArrayList<>();
        choose(activity, answers::add, "application/pdf");
        controller.pause().stop().destroy();
        // Destroy shuts down the executor, so the test waits for it to finish before checking the
        // results.
        assertTrue(activity.executor.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(1, answers.size());
        // The open chooser is answered exactly once, with null.
        assertNull(answers.get(0));
        assertTrue(shadowOf(view).wasDestroyCalled());
        assertTrue(activity.pendingExports.isEmpty());
        assertFalse(temp.exists());
    }
}
