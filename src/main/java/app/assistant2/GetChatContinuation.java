/*
 * Keeps ChatHistoryRepository.getChat alive across a suspension. The text field holds a string
 * saved by getChat, and invokeSuspend stores the resumed result before calling getChat again with
 * this frame.
 */
package app.assistant2;

public final class GetChatContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String text;
    public Object value;
    public int flags;
    public final ChatHistoryRepository owner;

    public GetChatContinuation(ChatHistoryRepository repository, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.getChat(null, this);
    }
}
