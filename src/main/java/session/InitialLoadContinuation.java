/*
 * Minimal resume state for SessionStore.getPendingGuest, holding label bits and the resumed
 * result, and re-entering getPendingGuest with itself when the awaited work finishes.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InitialLoadContinuation extends ContinuationImpl {

    public final SessionStore owner;
    public int labelBits;
    public Object result;

    public InitialLoadContinuation(SessionStore owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Saved before the sign bit is set, for example label 1 becomes 0x80000001.
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.getPendingGuest(this);
    }
}
