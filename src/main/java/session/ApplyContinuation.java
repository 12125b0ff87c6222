/*
 * Saves the paused state of SessionRepository.storeSession, the Account it works on and the
 * resumed result, and re-enters storeSession with itself when the coroutine resumes.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import model.Account;

public final class ApplyContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public int labelBits;
    public Account account;
    public Object result;

    public ApplyContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Kept before the flag is set, so label 1 becomes 0x80000001 and the low bits survive.
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.storeSession(null, this);
    }
}
