package app.webview;

import android.app.Application;
import android.content.Context;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import lifecycle.ActivityTracker;

/**
 * Exposes the activity state as a read-only flow, starting at null.
 */
public final class BrowserLifecycle {
    public final MutableStateFlow stateFlow = StateFlowKt.MutableStateFlow(null);
    public final StateFlow stateStore = FlowKt.asStateFlow(this.stateFlow);

    /**
     * The context must be an Application, or the cast throws.
     */
    public BrowserLifecycle(Context context) {
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityTracker(this));
    }
}
