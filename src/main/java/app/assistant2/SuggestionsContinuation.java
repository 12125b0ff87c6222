/*
 * Frame for AgentClient.fetchSuggestions. invokeSuspend records the result it is resumed with in
 * value and calls fetchSuggestions again with this frame, so the call continues after its
 * suspension point.
 */
package app.assistant2;

public final class SuggestionsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object value;
    public int flags;
    public final AgentClient owner;

    public SuggestionsContinuation(AgentClient agentClient, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = agentClient;
    }

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.fetchSuggestions(null, null, this);
    }
}
