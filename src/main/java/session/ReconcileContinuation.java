package session;

import account.Account;

/**
 * Frame for confirmEmail that keeps lock, stage, retry flag, token, name, the previous and new
 * account, and the attempt count.
 */
public final class ReconcileContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public kc.a_2 lock;
    public int stage;
    public boolean isRetry;
    public Object result;
    public Object pendingResult;
    public String token;
    public String name;
    public Account previous;
    public qb.f_2 content;
    public int labelBits;
    public Account account;
    public int attempt;

    public ReconcileContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object pendingResult) {
        this.pendingResult = pendingResult;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // All three arguments are null since the resumed call reads them from this frame.
        return owner.confirmEmail(null, null, null, this);
    }
}
