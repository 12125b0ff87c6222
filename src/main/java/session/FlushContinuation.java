/*
 * Keeps SessionRepository.deleteAccount's state across suspensions, namely the Mutex it works
 * with, a stage value, an attempt counter, label bits and the resumed result, and resumes
 * deleteAccount through itself.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

import app.network.ApiException;

public final class FlushContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public Mutex lock;
    public int stage;
    public int labelBits;
    public Object result;
    public int attempt;

    public FlushContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resumed value is saved first so deleteAccount can read it after re-entry; setting
        // the sign bit then turns label 3 into 0x80000003.
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.deleteAccount(this);
    }
}
