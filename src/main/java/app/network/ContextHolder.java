/*
 * Holds the application context and, at construction, builds a state flow from a background work
 * lambda bound to this holder.
 */
package app.network;

import android.content.Context;

import app.feature.BackgroundWorkLambda;
import app.review.FlowBuilder;
import app.review.StateFlowHolder;

public final class ContextHolder {
    public final Context appContext;
    public final StateFlowHolder initializer;

    public ContextHolder(Context context) {
        this.appContext = context;
        this.initializer = FlowBuilder.create(new BackgroundWorkLambda(this, null, 12));
    }
}
