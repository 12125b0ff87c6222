/*
 * Suspension frame for AppSync.runLogged that keeps key across a suspension; on resume it stores
 * the result and re-enters runLogged with itself.
 */
package app.sync;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AccountContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public int label;
    public final AppSync this$0;

    public AccountContinuation(AppSync appSync, Continuation continuation) {
        super(continuation);
        this.this$0 = appSync;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed from this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.runLogged(null, null, this);
    }
}
