/*
 * Suspension state for SessionRepository.ensureSession: a Mutex field named cursor, stage and
 * attempt counters, a boxed Long, label bits and the resumed payload, with ensureSession
 * re-entered through this object.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class SyncTimestampContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public Mutex cursor;
    public int stage;
    public int labelBits;
    public Long timestamp;
    public Object payload;
    public int attempt;

    public SyncTimestampContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object payload) {
        this.payload = payload;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null replaces ensureSession's first argument on re-entry.
        return owner.ensureSession(null, this);
    }
}
