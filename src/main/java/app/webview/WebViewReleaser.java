/*
 * Compose disposal handler with two modes, chosen by index. Mode 0 destroys the WebView held in
 * the state and clears it. Any other mode calls the stored Boolean callback with false.
 */
package app.webview;

import android.webkit.WebView;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class WebViewReleaser implements DisposableEffectResult {
    public final int action;
    public final MutableState target;

    public WebViewReleaser(MutableState state, int i) {
        this.action = i;
        this.target = state;
    }

    @Override
    public final void dispose() {
        switch (this.action) {
            case 0:
                MutableState webView = this.target;
                WebView webview = (WebView) webView.getValue();
                if (webview != null) {
                    webview.destroy();
                }
                // Set to null even when already null, so later readers never see a destroyed
                // WebView.
                webView.setValue(null);
                return;
            // In this mode the target must hold a Function1; a null value throws
            // NullPointerException.
            default:
                ((Function1) this.target.getValue()).invoke(Boolean.FALSE);
                return;
        }
    }
}
