package session;

/**
 * Frame for validateOtpAttempt that keeps both index bounds across suspension.
 */
public final class PageLoadContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public int fromIndex;
    public int toIndex;
    public int labelBits;
    public Object result;

    public PageLoadContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Zeros are passed because the real bounds are restored from this frame.
        return owner.validateOtpAttempt(0, 0, this);
    }
}
