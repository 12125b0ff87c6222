/*
 * Stores the suspended state of SessionRepository.getPendingCodeFor between suspensions, which is
 * an int index, the resumed value and label bits.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchStepBContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public int pageIndex;
    public Object pendingResult;
    public int labelBits;

    public FetchStepBContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object pendingResult) {
        this.pendingResult = pendingResult;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // The 0 stands in for the original argument; whatever getPendingCodeFor needs after
        // resuming has to be kept on this object.
        return owner.getPendingCodeFor(0, this);
    }
}
