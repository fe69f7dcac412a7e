/*
 * Shows that back is first offered to the page as a cancelable form369:back event. The page's
 * dispatchEvent result decides what happens next. "true", meaning not cancelled, goes back in
 * WebView history, or moves the task to the background when there is none. Any other value leaves
 * everything to the page.
 */
package com.solvera.app;

import android.webkit.ValueCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import app.webview.BackPressHandler;

import static com.solvera.app.Harness.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Back goes to the page first. */
@RunWith(RobolectricTestRunner.class)
public class BackTest {
    final MainActivity activity = start();
    final ShadowWebView web = shadowOf(activity.webView);

    ValueCallback<String> pressBack() {
        activity.onBackPressed();
        // The exact script is pinned, because the page listens for this event name and needs
        // cancelable set to call preventDefault.
        assertEquals("window.dispatchEvent(new Event('form369:back',{cancelable:true}))", web.getLastEvaluatedJavascript());
        // The callback is the evaluation callback. Feeding it a value stands in for the page's
        // answer.
        return web.getLastEvaluatedJavascriptCallback();
    }

    @Test
    public void unhandledBackGoesBackInTheWebView() {
        web.setCanGoBack(true);
        pressBack().onReceiveValue("true");
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void backLeavesOtherValuesToThePageAndBackgroundsWithoutHistory() {
        // "false" means the page cancelled the event, so neither history nor the task is touched.
        pressBack().onReceiveValue("false");
        assertEquals(0, web.getGoBackInvocations());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        web.setCanGoBack(false);
        pressBack().onReceiveValue("true");
        assertEquals(0, web.getGoBackInvocations());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void registeredCallbackAsksThePageAndBackgroundsWithoutWebView() {
        // API 33+ keeps only the callbacks of an app that opts in with the manifest's
        // enableOnBackInvokedCallback, which Debian's aapt can't write: opt in as it would.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        MainActivity opted = start();
        // The top registered callback must be a BackPressHandler, which shows that the activity
        // registers one on the window's dispatcher.
        BackPressHandler callback = (BackPressHandler) opted.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher().getTopCallback();
        callback.onBackInvoked();
        assertEquals("window.dispatchEvent(new Event('form369:back',{cancelable:true}))", shadowOf(opted.webView).getLastEvaluatedJavascript());
        // With no WebView left, there is no page to ask, so the callback backgrounds the task.
        opted.webView = null;
        callback.onBackInvoked();
        assertTrue(shadowOf(opted).isTaskMovedToBack());
    }
}
