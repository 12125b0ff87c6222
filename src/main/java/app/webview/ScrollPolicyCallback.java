/*
 * Runs once the WebView has drawn its new visual state. If the view is still valid, it makes the
 * pull-refresh indicator visible, may fold the accumulated drag into the indicator's offset, and
 * resets the accumulator.
 */
package app.webview;

import android.view.View;
import android.webkit.WebView;

import com.vffin.browsershell.R;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.core.math.MathUtils;

public final class ScrollPolicyCallback extends android.webkit.WebView.VisualStateCallback {
    public final View view;
    public final int expectedHeight;
    public final ScrollState scrollState;
    public final MutableState policyState;

    public ScrollPolicyCallback(View view, int i, ScrollState scrollState, MutableState policyState) {
        this.view = view;
        this.expectedHeight = i;
        this.scrollState = scrollState;
        this.policyState = policyState;
    }

    @Override
    public final void onComplete(long j) {
        View view = (WebView) this.view;
        // Each check rejects a stale callback: the view has been detached, its height changed
        // again after posting, or its scroll policy tag now holds a different ScrollState.
        if (view.isAttachedToWindow() && view.getHeight() == this.expectedHeight && view.getTag(R.id.browser_chrome_scroll_policy) == this.scrollState) {
            PullRefreshState state = (PullRefreshState) this.policyState.getValue();
            MutableState visible = state.visibleState;
            MutableFloatState offset = state.offset;
            visible.setValue(true);
            // Averages the accumulated drag over the recorded steps and clamps the result to 0..1.
            // For example, offset 0.5, accumulator 0.6 and 3 steps give 0.7. With zero steps the
            // division is skipped.
            if (state.released && !state.refreshTriggered) {
                int steps = state.dragSteps;
                if (steps > 0) {
                    offset.setFloatValue(MathUtils.clamp(offset.getFloatValue() + (state.dragAccumulator / ((float) steps)), 0.0f, 1.0f));
                }
            }
            // The accumulator resets whenever the checks pass, even if the offset was not updated.
            state.dragAccumulator = 0.0f;
        }
    }
}
