package session;

import app.network.ApiException;

/**
 * Frame for deleteAccount that keeps the lock, stage and attempt count across suspension.
 */
public final class FlushContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public kc.a_2 lock;
    public int stage;
    public int labelBits;
    public Object result;
    public int attempt;

    public FlushContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) throws ApiException {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Resumes deleteAccount, which may throw ApiException from this resumed call.
        return owner.deleteAccount(this);
    }
}
