/*
 * Suspension frame for the static AccountDataCleaner.clearQuietly, so it holds no outer instance;
 * type is kept across a suspension, and resuming calls clearQuietly again with this frame.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AuthContinuation extends ContinuationImpl {
    public String type;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return AccountDataCleaner.clearQuietly(null, null, this);
    }

    public AuthContinuation(Continuation continuation) {
        super(continuation);
    }
}
