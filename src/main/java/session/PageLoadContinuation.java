/*
 * Suspension state for SessionRepository.validateOtpAttempt, with two saved int values, label bits
 * and the resumed result, re-entering validateOtpAttempt with itself when resumed.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PageLoadContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public int fromIndex;
    public int toIndex;
    public int labelBits;
    public Object result;

    public PageLoadContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Zeros are passed on re-entry, so values that must survive the pause belong in this
        // object's fields.
        return owner.validateOtpAttempt(0, 0, this);
    }
}
