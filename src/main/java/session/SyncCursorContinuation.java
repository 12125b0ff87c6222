package session;

/**
 * Frame for clearSession that holds only the resume result and label bits.
 */
public final class SyncCursorContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public int labelBits;
    public Object result;

    public SyncCursorContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Resumes clearSession with this frame, which then continues from its saved label.
        return owner.clearSession(this);
    }
}
