/*
 * Resume state of SessionRepository.fetchUser: an ApiClient and a SessionRepository reference kept
 * across the pause, plus label bits and the resumed result, with fetchUser re-entered through this
 * object.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.network.ApiClient;

public final class ReadContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public ApiClient client;
    public int labelBits;
    public SessionRepository repository;
    public Object result;

    public ReadContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Stored first so fetchUser can read the awaited outcome after re-entry.
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.fetchUser(this);
    }
}
