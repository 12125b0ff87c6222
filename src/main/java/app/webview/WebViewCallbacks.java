/*
 * Callback set for WebView page events (started, committed, finished and closed), plus a string
 * result delivered from a script.
 */
package app.webview;

import android.webkit.WebView;

public interface WebViewCallbacks {
    void onPageClosed(WebView webView);

    void onPageCommitted(WebView webView, String str);

    void onPageFinished(WebView webView, String str);

    void onPageStarted(WebView webView, String str);

    void onScriptResult(String str);
}
