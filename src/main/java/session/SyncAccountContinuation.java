/*
 * Holds SessionRepository.signInWithEmail's state while it is suspended, namely the email and
 * password strings, an ApiClient, label bits and the resumed result, and calls signInWithEmail
 * again with itself once resumed.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.network.ApiClient;

public final class SyncAccountContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public String email;
    public String password;
    public ApiClient client;
    public int labelBits;
    public Object result;

    public SyncAccountContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Both leading arguments are null on re-entry, so the saved email and password fields are
        // what carry over.
        return owner.signInWithEmail(null, null, this);
    }
}
