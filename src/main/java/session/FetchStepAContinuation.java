package session;

/**
 * Saved state for one suspended expireIfStale call, reused when that call resumes.
 */
public final class FetchStepAContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public int pageIndex;
    public Object pendingResult;
    public int labelBits;

    public FetchStepAContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object pendingResult) {
        this.pendingResult = pendingResult;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null stands in for the argument, because on resumption the saved fields supply the
        // state.
        return owner.expireIfStale(null, this);
    }
}
