package session;

import app.network.ApiClient;

/**
 * Frame for fetchUser that keeps the client and repository across suspension.
 */
public final class ReadContinuation extends ib.c_2 {

    public final SessionRepository owner;
    public ApiClient client;
    public int labelBits;
    public SessionRepository repository;
    public Object result;

    public ReadContinuation(SessionRepository owner, ib.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object j(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Resumes fetchUser, which then continues from its saved label.
        return owner.fetchUser(this);
    }
}
