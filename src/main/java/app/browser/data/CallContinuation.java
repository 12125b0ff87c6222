/*
 * Holds the suspended state of TabSyncer.importTabs, so that a resume enters that method again
 * with this object.
 */
package app.browser.data;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for TabSyncer.importTabs.
public final class CallContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TabSyncer this$0;

    public CallContinuation(TabSyncer tabSyncer, Continuation continuation) {
        super(continuation);
        this.this$0 = tabSyncer;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // Setting the sign bit marks the call as a resume, which lets importTabs tell it apart
        // from a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.importTabs(this);
    }
}
