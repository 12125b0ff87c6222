package app.webview;

import android.webkit.WebView;

import compose.DisposeCallback;
import compose.MutableState;

import functions.Function1;

/**
 * Dispose action: 0 destroys the held WebView and clears it; anything else calls the held function
 * with false.
 */
public final class WebViewReleaser implements DisposeCallback {
    public final int action;
    public final MutableState target;

    public WebViewReleaser(MutableState state, int i) {
        this.action = i;
        this.target = state;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MutableState webView = this.target;
                WebView webview = (WebView) webView.getValue();
                if (webview != null) {
                    webview.destroy();
                }
                // Cleared even when already null, so the destroyed view is never reused.
                webView.setValue(null);
                return;
            default:
                ((Function1) this.target.getValue()).invoke(Boolean.FALSE);
                return;
        }
    }
}
