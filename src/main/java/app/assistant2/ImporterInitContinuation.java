package app.assistant2;

/**
 * Suspended-call frame for AssistantChatImporter.initialize; the fields hold its locals across
 * suspension points.
 */
public final class ImporterInitContinuation extends ib.c_2 {
    public kc.a_2 handler;
    public int index;
    public int count;
    public Object value;
    public int flags;
    public final AssistantChatImporter owner;

    public ImporterInitContinuation(AssistantChatImporter importer, ib.c_2 continuation) {
        super(continuation);
        this.owner = importer;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.initialize(this);
    }
}
