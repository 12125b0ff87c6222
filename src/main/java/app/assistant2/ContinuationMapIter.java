/*
 * Frame that carries AssistantChatImporter.importChats across suspensions. Its done flag and its
 * entries, map, list, iterator and index fields keep that method's locals between resumptions.
 * invokeSuspend saves the result it is resumed with in value.
 */
package app.assistant2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ContinuationMapIter extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public boolean done;
    public List entries;
    public Map map;
    public List list;
    public Iterator iterator;
    public int index;
    public Object value;
    public int flags;
    /**
     * Importer whose importChats this frame belongs to; it is set once in the constructor.
     */
    public final AssistantChatImporter owner;

    public ContinuationMapIter(AssistantChatImporter importer, kotlin.coroutines.Continuation continuation) {
        super(continuation);
        this.owner = importer;
    }

    @Override
    public final Object invokeSuspend(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // Re-enters importChats on its owner with this frame.
        return this.owner.importChats(this);
    }
}
