package session;

/**
 * Frame for signOut that keeps the lock, stage and attempt count across suspensions.
 */
public final class SyncMergeContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public kc.a_2 lock;
    public int stage;
    public int labelBits;
    public Object pendingValue;
    public Object payload;
    public int attempt;

    public SyncMergeContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object payload) {
        this.payload = payload;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Resumes signOut, which then continues from its saved stage and lock.
        return owner.signOut(this);
    }
}
