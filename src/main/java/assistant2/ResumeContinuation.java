/*
 * Continuation for AssistantFetcher.fetchListWithTimeout that stores the delivered value and
 * re-enters that method with itself.
 */
package assistant2;

import kotlin.coroutines.Continuation;

public final class ResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final AssistantFetcher owner;
    public Object result;
    public int resumeLabel;

    public ResumeContinuation(AssistantFetcher receiver, Continuation completion) {
        super(completion);
        this.owner = receiver;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Sets the top bit of resumeLabel and leaves its lower bits unchanged before re-entering.
        this.resumeLabel |= 0x80000000;
        return owner.fetchListWithTimeout(null, null, this);
    }
}
