/*
 * Computes one of two derived values, chosen by index. Index 0 gives a Boolean from the
 * pull-refresh state, and any other index gives a Float limit.
 */
package app.webview;

import androidx.compose.runtime.FloatState;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.unit.Density;

import kotlin.jvm.functions.Function0;

public final class VisibilityCondition implements Function0<Object> {
    public final MutableState enabledState;
    public final MutableState progressState;
    public final int index;

    public VisibilityCondition(MutableState enabledState, MutableState progressState, int i) {
        this.index = i;
        this.enabledState = enabledState;
        this.progressState = progressState;
    }

    @Override
    public final Object invoke() {
        // Case 0 is true only when the state is enabled and not released, and the offset sits at
        // the end that matches the refresh state: 0 while refreshing, or 1 while not refreshing.
        switch (this.index) {
            case 0:
                boolean z = false;
                if (((Boolean) this.enabledState.getValue()).booleanValue()) {
                    PullRefreshState refreshState = (PullRefreshState) this.progressState.getValue();
                    boolean released = refreshState.released;
                    FloatState animatableFloat = refreshState.offset;
                    if (!released && (animatableFloat.getFloatValue() == 0.0f && refreshState.isRefreshing()
                            || animatableFloat.getFloatValue() == 1.0f && !refreshState.isRefreshing())) {
                        z = true;
                    }
                }
                return Boolean.valueOf(z);
            default:
                // When enabled there is no limit (infinity); otherwise the limit is 125 dp in
                // pixels, so density 2.0 gives 250. Here progressState must hold a Density, not a
                // PullRefreshState.
                return Float.valueOf(((Boolean) this.enabledState.getValue()).booleanValue() ? Float.POSITIVE_INFINITY : ((Density) this.progressState.getValue()).getDensity() * 125);
        }
    }
}
