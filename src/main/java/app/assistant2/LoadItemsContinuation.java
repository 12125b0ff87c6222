package app.assistant2;

import app.network.ApiException;

/**
 * Suspended-call frame for loadItems; id, name and result survive the suspension.
 */
public final class LoadItemsContinuation extends ib.c_2 {
    public String id;
    public String name;
    public ApiException result;
    public Object value;
    public int flags;
    public final AssistantSession owner;

    public LoadItemsContinuation(AssistantSession session, ib.c_2 continuation) {
        super(continuation);
        this.owner = session;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // The null arguments are ignored on resume; loadItems reads its inputs from this frame.
        return this.owner.loadItems(null, null, this);
    }
}
