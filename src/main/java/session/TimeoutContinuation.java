package session;

/**
 * Frame for isValidFor that keeps the lock, deadline and attempt count across suspension.
 */
public final class TimeoutContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public kc.a_2 lock;
    public Long deadline;
    public int labelBits;
    public Object result;
    public int attempt;

    public TimeoutContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null argument, because the deadline is restored from this frame.
        return owner.isValidFor(null, this);
    }
}
