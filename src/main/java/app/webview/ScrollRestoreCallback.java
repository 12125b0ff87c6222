/*
 * After the WebView's visual state is drawn, asks TabManager to schedule a reload for the tab. It
 * does so only if the view is still attached and is still the WebView the manager holds for that
 * tab id.
 */
package app.webview;

import android.view.View;
import android.webkit.WebView;

public final class ScrollRestoreCallback extends android.webkit.WebView.VisualStateCallback {
    public final WebView view;
    public final TabNavigator scrollTracker;

    public ScrollRestoreCallback(WebView webView, TabNavigator tabNavigator) {
        this.view = webView;
        this.scrollTracker = tabNavigator;
    }

    @Override
    public final void onComplete(long j) {
        View callback = this.view;
        if (callback.isAttachedToWindow()) {
            TabNavigator holder = this.scrollTracker;
            // Reference comparison skips a WebView that was replaced after the callback was
            // posted.
            if (holder.manager.getWebView(holder.tabId) == callback) {
                holder.manager.scheduleReload(holder.tabId);
            }
        }
    }
}
