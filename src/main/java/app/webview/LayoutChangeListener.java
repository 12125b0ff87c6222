/*
 * Reacts to WebView layout changes that alter the view's height. On such a change it sets a
 * deadline 100 ms ahead on the shared ScrollState. It then posts a ScrollPolicyCallback that
 * updates the pull-refresh state once the new height has been drawn.
 */
package app.webview;

import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;

import androidx.compose.runtime.MutableState;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final ScrollState scrollState;
    public final MutableState policyState;

    public LayoutChangeListener(ScrollState scrollState2, MutableState policyState) {
        this.scrollState = scrollState2;
        this.policyState = policyState;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // Compares the new height (bottom minus top) with the old one, so width-only changes and
        // moves are ignored. For example, bottom 800 and top 0 against an old 900 and 0 triggers
        // the update.
        if (i4 - i2 != i8 - i6) {
            long deadline = SystemClock.uptimeMillis() + 100;
            ScrollState scrollState = this.scrollState;
            // ScrollTracker does not call settle() until uptime reaches this deadline.
            scrollState.deadline = deadline;
            ((WebView) view).postVisualStateCallback(SystemClock.uptimeMillis(), new ScrollPolicyCallback(view, view.getHeight(), scrollState, this.policyState));
        }
    }
}
