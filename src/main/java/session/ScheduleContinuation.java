/*
 * Suspension state for SessionRepository.signInAnonymously: a boxed Integer, an ApiClient, a
 * SessionRepository reference, label bits and the resumed result, with signInAnonymously
 * re-entered through this object.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.network.ApiClient;

public final class ScheduleContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    /**
     * Boxed Integer, so it can hold null as well as a number.
     */
    public Integer delay;
    public ApiClient client;
    public int labelBits;
    public SessionRepository repository;
    public Object result;

    public ScheduleContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.signInAnonymously(null, this);
    }
}
