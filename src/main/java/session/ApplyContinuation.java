package session;

import account.Account;
import app.network.ApiException;

/**
 * Frame for storeSession that keeps the account across suspension.
 */
public final class ApplyContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public int labelBits;
    public Account account;
    public Object result;

    public ApplyContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) throws ApiException {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null argument, because the account is read back from this frame.
        return owner.storeSession(null, this);
    }
}
