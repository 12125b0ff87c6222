package session;

/**
 * Saved state for one suspended getPendingCodeFor call, reused when that call resumes.
 */
public final class FetchStepBContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public int pageIndex;
    public Object pendingResult;
    public int labelBits;

    public FetchStepBContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object pendingResult) {
        this.pendingResult = pendingResult;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Zero is passed because the real argument is read back from this frame on resumption.
        return owner.getPendingCodeFor(0, this);
    }
}
