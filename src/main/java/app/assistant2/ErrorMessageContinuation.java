package app.assistant2;

import app.network.ApiException;

/**
 * Suspended-call frame for errorMessageFor; request keeps the ApiException being turned into a
 * message.
 */
public final class ErrorMessageContinuation extends ib.c_2 {
    public ApiException request;
    public Object value;
    public int flags;
    public final AssistantSession owner;

    public ErrorMessageContinuation(AssistantSession session, ib.c_2 continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // Static call, so the session is passed explicitly; the null exception is taken from this
        // frame on resume.
        return AssistantSession.errorMessageFor(this.owner, null, this);
    }
}
