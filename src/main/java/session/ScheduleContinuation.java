package session;

import app.network.ApiClient;

/**
 * Frame for signInAnonymously that keeps the delay, client and repository across suspension.
 */
public final class ScheduleContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public Integer delay;
    public ApiClient client;
    public int labelBits;
    public SessionRepository repository;
    public Object result;

    public ScheduleContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null argument, because the delay is restored from this frame.
        return owner.signInAnonymously(null, this);
    }
}
