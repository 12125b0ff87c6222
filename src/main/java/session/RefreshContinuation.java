/*
 * Smallest resume state for SessionStore.getWasReal, with just label bits and the resumed result,
 * re-entering getWasReal with itself.
 */
package session;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RefreshContinuation extends ContinuationImpl {

    public final SessionStore owner;
    public int labelBits;
    public Object result;

    public RefreshContinuation(SessionStore owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The result is saved before flagging, so label 2 becomes 0x80000002.
        this.result = result;
        // mark the call as a resumption
        this.labelBits |= Integer.MIN_VALUE;
        return owner.getWasReal(this);
    }
}
