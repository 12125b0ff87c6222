/*
 * Holds the state of WebDiagnosticHost.captureWebView while the call is suspended, including the
 * WebView and a pending holder. On resume it stores the result, sets the sign bit of flags, and
 * calls captureWebView again with itself as the continuation.
 */
package app.webview;

import android.webkit.WebView;

import coroutine.impl.ContinuationImpl;
import coroutine.pending.PendingContinuation;

public final class WebViewContinuation extends ContinuationImpl {
    public WebView webView;
    public PendingContinuation bitmapHolder;
    public Object value;
    public int flags;
    public final WebDiagnosticHost owner;

    public WebViewContinuation(WebDiagnosticHost ozonWebViewDiagnosticsV2, ContinuationImpl completion) {
        super(completion);
        this.owner = ozonWebViewDiagnosticsV2;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.value = result;
        this.flags |= Integer.MIN_VALUE;
        return WebDiagnosticHost.captureWebView(this.owner, null, null, null, this);
    }
}
