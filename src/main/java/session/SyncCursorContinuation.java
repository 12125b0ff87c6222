/*
 * Resume state for SessionRepository.clearSession, with label bits and the resumed result,
 * re-entering clearSession with itself on each resumption.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SyncCursorContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public int labelBits;
    public Object result;

    public SyncCursorContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stored before the flag, so label 1 turns into 0x80000001.
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.clearSession(this);
    }
}
