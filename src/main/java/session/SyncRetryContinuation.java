/*
 * Resume state for SessionRepository.restoreSession with just label bits and the resumed result;
 * invokeSuspend stores the value and calls restoreSession with itself.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncRetryContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public int labelBits;
    public Object result;

    public SyncRetryContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // With the flag set next, label 2 reads as 0x80000002.
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.restoreSession(this);
    }
}
