package app.assistant2;

import app.network.ApiException;

/**
 * Suspended-call frame for errorMessageFor; request keeps the ApiException being turned into a
 * message.
 */
public final class ErrorMessageContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ApiException request;
    public Object value;
    public int flags;
    public final ChatViewModel owner;

    public ErrorMessageContinuation(ChatViewModel session, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // The null exception is taken from this frame on resume.
        return this.owner.errorMessageFor(null, this);
    }
}
