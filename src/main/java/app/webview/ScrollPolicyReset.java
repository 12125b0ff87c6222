/*
 * Tears down the scroll policy of one WebView tab. It clears the owner's ScrollState flags,
 * releases the pull-refresh state if it was released, and frees the velocity tracker. It then
 * detaches the layout, scroll and touch listeners and the tag, but only from the WebView still
 * tagged with this ScrollState.
 */
package app.webview;

import android.view.VelocityTracker;
import android.view.View;

import com.vffin.browsershell.R;

public final class ScrollPolicyReset implements Runnable {
    public final TabManager scrollPolicy;
    public final String tag;
    public final ScrollState scrollState;
    public final View.OnLayoutChangeListener layoutListener;
    public final SheetDragListener owner;

    public ScrollPolicyReset(SheetDragListener sheet2, TabManager webViewScrollPolicyV2, String str, ScrollState scrollState, View.OnLayoutChangeListener onLayoutChangeListener) {
        this.owner = sheet2;
        this.scrollPolicy = webViewScrollPolicyV2;
        this.tag = str;
        this.scrollState = scrollState;
        this.layoutListener = onLayoutChangeListener;
    }

    @Override
    public final void run() {
        SheetDragListener sheet = this.owner;
        ScrollState state = sheet.policy;
        state.active = false;
        state.scrolling = false;
        state.pending = false;
        PullRefreshState refreshState = (PullRefreshState) sheet.sheetProvider.invoke();
        // onRelease is called only for a released state, with 0.0f and the flags false and true.
        if (refreshState.released) {
            refreshState.onRelease(0.0f, false, true);
        }
        VelocityTracker velocityTracker = sheet.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        // The field is set to null even when it already was, so a second run cannot recycle the
        // same tracker twice.
        sheet.velocityTracker = null;
        View webView = this.scrollPolicy.getWebView(this.tag);
        if (webView != null) {
            // A WebView tagged by another policy keeps its listeners; only the one carrying this
            // ScrollState is cleared.
            if (!(webView.getTag(R.id.browser_chrome_scroll_policy) == this.scrollState)) {
                webView = null;
            }
            if (webView != null) {
                webView.removeOnLayoutChangeListener(this.layoutListener);
                webView.setOnScrollChangeListener(null);
                webView.setOnTouchListener(null);
                // Clearing the tag makes ScrollPolicyCallback's tag check reject this view
                // afterwards.
                webView.setTag(R.id.browser_chrome_scroll_policy, null);
            }
        }
    }
}
