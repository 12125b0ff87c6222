/*
 * Frame for AssistantChatImporter.migrateIfNeeded, which saves no locals beyond the result.
 * invokeSuspend stores the resumed value and calls migrateIfNeeded again with this frame.
 */
package app.assistant2;

public final class ImporterMigrateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object value;
    public int flags;
    public final AssistantChatImporter owner;

    public ImporterMigrateContinuation(AssistantChatImporter importer, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = importer;
    }

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.migrateIfNeeded(this);
    }
}
