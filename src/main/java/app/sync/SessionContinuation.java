/*
 * Suspension frame for AccountDataCleaner.runCleanup that keeps an int in state across a
 * suspension; on resume it stores the result, sets label's sign bit and re-enters runCleanup with
 * itself.
 */
package app.sync;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionContinuation extends ContinuationImpl {
    public int state;
    public Object result;
    public int label;
    public final AccountDataCleaner this$0;

    public SessionContinuation(AccountDataCleaner accountDataCleaner, Continuation continuation) {
        super(continuation);
        this.this$0 = accountDataCleaner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runCleanup(0, this);
    }
}
