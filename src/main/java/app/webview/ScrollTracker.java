/*
 * On every WebView scroll it schedules a reload for the tab tag. It then settles the pull-refresh
 * state if no gesture is active, the new scroll Y is below threshold times 60, and the layout
 * deadline has passed.
 */
package app.webview;

import android.os.SystemClock;
import android.view.View;

import androidx.compose.runtime.MutableState;

public final class ScrollTracker implements View.OnScrollChangeListener {
    public final TabManager scrollPolicy;
    public final String tag;
    public final ScrollState scrollState;
    public final MutableState policyState;

    public ScrollTracker(TabManager webViewScrollPolicyV2, String str, ScrollState scrollState, MutableState policyState) {
        this.scrollPolicy = webViewScrollPolicyV2;
        this.tag = str;
        this.scrollState = scrollState;
        this.policyState = policyState;
    }

    @Override
    public final void onScrollChange(View view, int i, int i2, int i3, int i4) {
        this.scrollPolicy.scheduleReload(this.tag);
        long uptimeMillis = SystemClock.uptimeMillis();
        ScrollState state = this.scrollState;
        // For example, threshold 2.0 gives a limit of 120: scrollY 100 settles, while 130 does
        // not. Before the deadline nothing settles.
        if (!state.active && ((float) i2) < state.threshold * 60.0f && uptimeMillis >= state.deadline) {
            ((PullRefreshState) this.policyState.getValue()).settle();
        }
    }
}
