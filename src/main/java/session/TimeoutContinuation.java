package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Frame for expireIfCurrent that keeps the lock, deadline and attempt count across suspension.
 */
public final class TimeoutContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public Mutex lock;
    public Long deadline;
    public int labelBits;
    public Object result;
    public int attempt;

    public TimeoutContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Null argument, because the deadline is restored from this frame.
        return owner.expireIfCurrent(null, this);
    }
}
