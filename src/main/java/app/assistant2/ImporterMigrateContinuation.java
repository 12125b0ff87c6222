package app.assistant2;

/**
 * Suspended-call frame for migrateIfNeeded; value carries the result that the suspended step
 * resumes with.
 */
public final class ImporterMigrateContinuation extends ib.c_2 {
    public Object value;
    public int flags;
    public final AssistantChatImporter owner;

    public ImporterMigrateContinuation(AssistantChatImporter importer, ib.c_2 continuation) {
        super(continuation);
        this.owner = importer;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.migrateIfNeeded(this);
    }
}
