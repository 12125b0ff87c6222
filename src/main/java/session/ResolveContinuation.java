package session;

import app.network.ApiException;

/**
 * Frame for fetchAccount that keeps the account id and any caught error across suspension.
 */
public final class ResolveContinuation extends ib.c_2 {

    public final AuthRepository owner;
    public String accountId;
    public int labelBits;
    public ApiException error;
    public Object result;

    public ResolveContinuation(AuthRepository owner, gb.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null argument, because the account id is read back from this frame.
        return owner.fetchAccount(null, this);
    }
}
