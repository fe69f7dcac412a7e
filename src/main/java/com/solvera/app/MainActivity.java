/*
 * Hosts a WebView that loads bundled pages from the app-assets origin and lets those pages post
 * messages to native code through a web message listener. When the WebView lacks that feature, an
 * error screen with a reopen button is shown instead, and webView stays null. Exports move through
 * shared state: pendingExport, pendingReply and pendingExportId describe the one export awaiting a
 * document picker, onActivityResult either queues a FileSaveTask or calls completePending, and
 * completePending clears all three before queuing a SavedNotifier. File work runs on a
 * single-thread executor, so saves and notifications run in submission order, and the executor is
 * shut down in onDestroy.
 */
package com.solvera.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.webview.AssetWebViewClient;
import app.webview.BackDispatch;
import app.webview.BackPressHandler;
import app.webview.BackResultCallback;
import app.webview.DefaultResponder;
import app.webview.ExportTransfer;
import app.webview.FileChooserChromeClient;
import app.webview.FileSaveTask;
import app.webview.RecreateOnClick;
import app.webview.SavedNotifier;
import app.webview.WebkitToAndroidListener;

import assets.LoaderEntry;
import boundary.MessageListenerHandler;
import bridge.AssetLoader;
import bridge.FactoryHolder;
import bridge.PortResponder;
import bridge.ProviderAdapter;
import bridge.WebViewFeatures;
import compat.ViewSetup;
import compat.WindowSetup;
import support.AtomicSupport;
import tasks.IndexedRunnable;
import webkit.LoaderHandler;
import webkit.ProviderCache;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import org.json.JSONObject;

public final class MainActivity extends Activity {
  /**
   * Shut down in onDestroy; tasks submitted after that are rejected.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Keyed by transferId; discardExport removes an entry after closing and deleting its temp file.
   */
  public final HashMap<String, ExportTransfer> pendingExports = new HashMap<>();
  public ExportTransfer pendingExport;
  public PortResponder pendingReply;
  public String pendingExportId;
  /**
   * Answered in onActivityResult for request code 41, or with null in onDestroy.
   */
  public ValueCallback<Uri[]> fileChooserCallback;
  public WebView webView;

  @Override public final void onCreate(Bundle state) {
    super.onCreate(state);
    Window w = getWindow();
    // Window setup is chosen by API level: helper methods on 35+ and 30+, and on older versions
    // the legacy flags that let content lay out behind the system bars.
    if (Build.VERSION.SDK_INT >= 35) WindowSetup.applyApi35(w);
    else if (Build.VERSION.SDK_INT >= 30) WindowSetup.applyApi30(w);
    else w.getDecorView().setSystemUiVisibility(w.getDecorView().getSystemUiVisibility() |
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    FrameLayout root = new FrameLayout(this);
    // The same light color is set on the WebView below, so the page and its surround match.
    root.setBackgroundColor(Color.rgb(241, 239, 249));
    DefaultResponder insetsListener = new DefaultResponder();
    ViewSetup.attachListener(root, insetsListener);
    setContentView(root);
    File exports = new File(getCacheDir(), "exports"); exports.mkdirs();
    // Empties the exports cache folder on each start; listFiles returns null when the folder is
    // missing or unreadable, hence the check, and only top-level entries are deleted.
    File[] old = exports.listFiles(); if (old != null) for (File f : old) f.delete();
    // Returning here skips WebView creation, so webView stays null, which onBackPressed and
    // onDestroy check.
    if (!AtomicSupport.supportsFeature("WEB_MESSAGE_LISTENER")) { showError(root, "Update Android System WebView to open FORM369."); return; }
    webView = new WebView(this); root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    webView.setBackgroundColor(Color.rgb(241, 239, 249)); WebSettings s = webView.getSettings();
    // File URLs are turned off and mixed content is blocked, while content URIs stay allowed.
    s.setJavaScriptEnabled(true); s.setDomStorageEnabled(true); s.setAllowFileAccess(false);
    s.setAllowContentAccess(true); s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); s.setSupportMultipleWindows(false);
    s.setJavaScriptCanOpenWindowsAutomatically(false); s.setMediaPlaybackRequiresUserGesture(true); CookieManager.getInstance().setAcceptCookie(false);
    // One LoaderEntry wraps an AssetLoader whose delegate is bound to this activity; each entry's
    // loader then becomes a LoaderHandler, giving a list of one handler.
    ArrayList<LoaderEntry> entries = new ArrayList<>(); AssetLoader builder = new AssetLoader(); builder.delegate = new AssetLoader(this); entries.add(new LoaderEntry(builder));
    ArrayList<LoaderHandler> handlers = new ArrayList<>(); for (LoaderEntry entry : entries) handlers.add(new LoaderHandler(entry.loader));
    AssetLoader assets = new AssetLoader(handlers);
    webView.setWebViewClient(new AssetWebViewClient(this, assets, root)); webView.setWebChromeClient(new FileChooserChromeClient(this));
    // Only this single origin is passed as an allowed-origin rule to the message listener below.
    Set<String> origins=Collections.singleton("https://appassets.androidplatform.net"); WebkitToAndroidListener listener=new WebkitToAndroidListener(this);
    // A second support check through WebViewFeatures; unlike the earlier one, it throws instead of
    // showing the error screen.
    if (!WebViewFeatures.messageListener.isSupported()) throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
    // Reuse one provider per WebView when caching is available.
    ProviderAdapter adapter;
    // The WeakHashMap keys on the WebView, so a cached adapter can be dropped once its WebView is
    // unreachable; without caching, a new adapter is built on each call.
    if (WebViewFeatures.providerCaching.isSupported() && ProviderCache.enabled) {
      WeakHashMap cache = ProviderCache.providers;
      adapter = (ProviderAdapter) cache.get(webView);
      if (adapter == null) { adapter = new ProviderAdapter(FactoryHolder.factory.createWebView(webView)); cache.put(webView, adapter); }
    } else adapter = new ProviderAdapter(FactoryHolder.factory.createWebView(webView));
    String[] rules=origins.toArray(new String[0]); WebViewProviderBoundaryInterface provider = adapter.boundary;
    provider.addWebMessageListener("Form369Native", rules, new MessageListenerHandler(new AssetLoader(listener)));
    // On API 33 and later, back presses go to BackPressHandler through the
    // OnBackInvokedDispatcher; on older versions onBackPressed handles them.
    if (Build.VERSION.SDK_INT >= 33) BackDispatch.registerBackCallback(getOnBackInvokedDispatcher(), new BackPressHandler(this));
    webView.loadUrl("https://appassets.androidplatform.net/assets/index.html");
  }
  @Override public final void onActivityResult(int code, int result, Intent data) {
    super.onActivityResult(code, result, data);
    // The callback is answered once for every result, with null on cancel, and
    // then cleared so it is never answered twice.
    if (code == 41 && fileChooserCallback != null) { fileChooserCallback.onReceiveValue(result == RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null); fileChooserCallback = null; }
    // Request code 42 finishes an export: a picked URI hands the transfer to the executor to
    // write, while cancel or a missing URI completes it as unsaved with no error.
    if (code == 42 && pendingExport != null) {
      if (result == RESULT_OK && data != null && data.getData() != null) {
        Uri target = data.getData();
        // pendingExport is not cleared here, so the pending fields stay set until completePending
        // runs.
        ExportTransfer export = pendingExport;
        executor.execute(new FileSaveTask(this, export, target, 1));
      } else completePending(false, null);
    }
  }
  @Override public final void onBackPressed() {
    // With no WebView, such as on the error screen, the task moves to the background instead of
    // finishing.
    if (webView == null) { moveTaskToBack(true); return; }
    // Fires a cancelable back event in the page; dispatchEvent yields false when a handler called
    // preventDefault, and BackResultCallback receives that result.
    webView.evaluateJavascript("window.dispatchEvent(new Event('form369:back',{cancelable:true}))", new BackResultCallback(this));
  }
  @Override public final void onDestroy() {
    // Resolves any open chooser with null before the WebView is destroyed.
    if (fileChooserCallback != null) fileChooserCallback.onReceiveValue(null);
    if (webView != null) { webView.stopLoading(); webView.destroy(); webView = null; }
    // The cleanup task queues behind any pending save; shutdown lets queued tasks finish but
    // accepts no new ones.
    executor.execute(new IndexedRunnable(this, 3)); executor.shutdown();
    super.onDestroy();
  }
  public final void completePending(boolean saved, String error) {
    // Snapshots and clears the fields first, so a second call finds pendingExport null and queues
    // nothing; after a cancel, the notifier gets saved false and a null error.
    ExportTransfer pending = pendingExport; String identifier = pendingExportId; PortResponder responder = pendingReply;
    pendingExport = null; pendingReply = null; pendingExportId = null;
    if (pending != null) executor.execute(new SavedNotifier(this, pending, responder, identifier, error, saved));
  }
  public final void discardExport(ExportTransfer export) {
    // Close errors are ignored, so the temp file is still deleted and the map entry removed.
    try { if (export.output != null) export.output.close(); } catch (IOException ignored) {}
    export.tempFile.delete(); pendingExports.remove(export.transferId);
  }
  public final void sendReply(PortResponder responder, String id, String error, Object... extra) {
    // extra is read as key/value pairs, so ("uri", u, "bytes", 5) adds keys uri and bytes; any
    // exception, including from an odd-length extra, is swallowed and no reply is posted.
    try { JSONObject out = new JSONObject(); out.put("id", id); if (error != null) out.put("error", error); for (int i=0;i<extra.length;i+=2) out.put(extra[i].toString(), extra[i+1]);
      // The JSON is built on the calling thread, and the reply is posted to the UI thread.
      runOnUiThread(new FileSaveTask(this, responder, out, 0)); } catch (Exception ignored) {}
  }
  public final void showError(FrameLayout root, String message) {
    // Removes every view, including any WebView, before adding a vertical text-and-button layout.
    root.removeAllViews(); LinearLayout v = new LinearLayout(this); v.setOrientation(LinearLayout.VERTICAL); v.setPadding(40,70,40,40);
    TextView t=new TextView(this); t.setText(message); t.setTextSize(19f); v.addView(t);
    Button b=new Button(this); b.setText("Reopen FORM369"); b.setOnClickListener(new RecreateOnClick(this)); v.addView(b); root.addView(v);
  }
  public static boolean isAppAssetUrl(MainActivity activity, Uri u) {
    // Requires https, the asset host, no explicit port (getPort is -1) and a path under /assets/;
    // for example, the same URL with an explicit :443 port fails, as does a path of /assetsx.
    return "https".equals(u.getScheme()) && "appassets.androidplatform.net".equals(u.getHost()) && u.getPort()==-1 && u.getPath()!=null && u.getPath().startsWith("/assets/");
  }
}
