package app.assistant2;

import app.network.ApiException;

/**
 * Suspended-call frame for loadItems; id, name and result survive the suspension.
 */
public final class LoadItemsContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String id;
    public String name;
    public ApiException result;
    public Object value;
    public int flags;
    public final ChatViewModel owner;

    public LoadItemsContinuation(ChatViewModel session, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // The null arguments are ignored on resume; fetchItems reads its inputs from this frame.
        return this.owner.fetchItems(null, null, this);
    }
}
