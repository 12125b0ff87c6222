/*
 * Carries SessionRepository.confirmEmail's state across its suspensions: the Mutex, stage and
 * attempt counts, a retry flag, token and name strings, the previous and current Account, a
 * three-argument function, label bits and two result slots. On resumption it calls confirmEmail
 * again with null arguments and itself.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.sync.Mutex;

import model.Account;

public final class ReconcileContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public Mutex lock;
    public int stage;
    public boolean isRetry;
    public Object result;
    public Object pendingResult;
    public String token;
    public String name;
    public Account previous;
    public Function3 content;
    public int labelBits;
    public Account account;
    public int attempt;

    public ReconcileContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object pendingResult) {
        // Here pendingResult, not result, receives the resumed value, so the two slots must not be
        // confused.
        this.pendingResult = pendingResult;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.confirmEmail(null, null, null, this);
    }
}
