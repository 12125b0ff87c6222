/*
 * Frame for AssistantChatImporter.initialize across suspensions. The mutex, index and count fields
 * keep that method's locals, and value receives the resumed result. invokeSuspend then re-enters
 * initialize with this frame so it continues where it stopped.
 */
package app.assistant2;

public final class ImporterInitContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public kotlinx.coroutines.sync.Mutex handler;
    public int index;
    public int count;
    public Object value;
    public int flags;
    public final AssistantChatImporter owner;

    public ImporterInitContinuation(AssistantChatImporter importer, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = importer;
    }

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.initialize(this);
    }
}
