package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Saved state for one suspended dropUserIfCurrent call, reused when that call resumes.
 */
public final class FetchStepAContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public int pageIndex;
    public Object pendingResult;
    public int labelBits;

    public FetchStepAContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object pendingResult) {
        this.pendingResult = pendingResult;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null stands in for the argument, because on resumption the saved fields supply the
        // state.
        return owner.dropUserIfCurrent(null, this);
    }
}
