/*
 * Holds the suspended state of TabStore.loadTabs, and L$0 keeps a list alive across a suspension.
 */
package app.browser.data;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for TabStore.loadTabs.
public final class ListContinuation extends ContinuationImpl {
    public List L$0;
    public Object result;
    public int label;
    public final TabStore this$0;

    public ListContinuation(TabStore tabStore, Continuation continuation) {
        super(continuation);
        this.this$0 = tabStore;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        // The sign bit marks a resume, so loadTabs reuses this object instead of starting over.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.loadTabs(this);
    }
}
