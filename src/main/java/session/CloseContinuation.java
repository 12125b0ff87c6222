/*
 * Carries SessionRepository.currentUser's state across suspensions: the Mutex it holds, a stage
 * value, label bits and the resumed result, and restarts currentUser through this object on
 * resumption.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class CloseContinuation extends ContinuationImpl {

    public final SessionRepository owner;
    public Mutex lock;
    public int stage;
    public int labelBits;
    public Object result;

    public CloseContinuation(SessionRepository owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        // Re-enters currentUser with only this object, so any state it needs after the pause must
        // be in these fields.
        return owner.currentUser(this);
    }
}
