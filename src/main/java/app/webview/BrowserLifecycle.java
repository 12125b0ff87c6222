package app.webview;

import android.app.Application;
import android.content.Context;

import app.review.FlowBuilder;
import app.review.MutableStateFlow;
import app.review.StateFlow;

import lifecycle.ActivityTracker;

/**
 * Exposes the activity state as a read-only flow, starting at null.
 */
public final class BrowserLifecycle {
    public final MutableStateFlow stateFlow = FlowBuilder.create(null);
    public final StateFlow stateStore = new StateFlow(this.stateFlow);

    /**
     * The context must be an Application, or the cast throws.
     */
    public BrowserLifecycle(Context context) {
        ((Application) context).registerActivityLifecycleCallbacks(new ActivityTracker(this));
    }
}
