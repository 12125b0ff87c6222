/*
 * Holds the suspended state of ShortLinkResolver.resolveTarget, and L$0 keeps an ApiClient across
 * a suspension.
 */
package app.browser.data;

import app.network.ApiClient;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Continuation state for ShortLinkResolver.resolveTarget.
public final class WriteContinuation extends ContinuationImpl {
    public ApiClient L$0;
    public Object result;
    public int label;
    public final ShortLinkResolver this$0;

    public WriteContinuation(ShortLinkResolver shortLinkResolver, Continuation continuation) {
        super(continuation);
        this.this$0 = shortLinkResolver;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        // A resume passes null for both leading arguments, so resolveTarget has to take what it
        // still needs from this object.
        return this.this$0.resolveTarget(null, null, this);
    }
}
