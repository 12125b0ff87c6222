package session;

/**
 * Frame for ensureSession that keeps cursor, stage, timestamp and attempt count across
 * suspensions.
 */
public final class SyncTimestampContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public kc.a_2 cursor;
    public int stage;
    public int labelBits;
    public Long timestamp;
    public Object payload;
    public int attempt;

    public SyncTimestampContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object payload) {
        this.payload = payload;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // The null argument is ignored on resumption, since state comes from this frame.
        return owner.ensureSession(null, this);
    }
}
