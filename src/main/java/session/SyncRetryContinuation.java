package session;

/**
 * Frame for restoreSession that holds only the resume result and label bits.
 */
public final class SyncRetryContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public int labelBits;
    public Object result;

    public SyncRetryContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Resumes restoreSession, which reads its progress from labelBits.
        return owner.restoreSession(this);
    }
}
