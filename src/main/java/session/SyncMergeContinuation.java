/*
 * Keeps SessionRepository.signOut's paused state, namely its Mutex, a stage value, an attempt
 * counter, a pending value, label bits and the resumed payload, and re-enters signOut through
 * itself when resumed.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class SyncMergeContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public Mutex lock;
    public int stage;
    public int labelBits;
    public Object pendingValue;
    public Object payload;
    public int attempt;

    public SyncMergeContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object payload) {
        // The resumed value goes to payload, not to pendingValue.
        this.payload = payload;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.signOut(this);
    }
}
