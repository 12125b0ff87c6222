/*
 * Holds the suspended state of RouteLoader.load; a resume enters load again with this object, and
 * its label carries the sign bit.
 */
package app.browser.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for RouteLoader.load.
public final class RouteContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final RouteLoader this$0;

    public RouteContinuation(RouteLoader routeLoader, Continuation continuation) {
        super(continuation);
        this.this$0 = routeLoader;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit tells load that this is a resume and not a new call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.load(this);
    }
}
