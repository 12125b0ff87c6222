/*
 * Keeps AuthRepository.fetchAccount's paused state, which is an account id string, an ApiException
 * slot, label bits and the resumed result, and restarts fetchAccount through itself on resumption.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.network.ApiException;

public final class ResolveContinuation extends ContinuationImpl {

    public final AuthRepository owner;
    public String accountId;
    public int labelBits;
    public ApiException error;
    public Object result;

    public ResolveContinuation(AuthRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null replaces the argument on re-entry; the accountId field is the copy this object
        // keeps.
        return owner.fetchAccount(null, this);
    }
}
