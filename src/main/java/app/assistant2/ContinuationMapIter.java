package app.assistant2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Suspended-call frame for importChats; map, list, iterator and index keep iteration progress so a
 * resumed import continues where it paused.
 */
public final class ContinuationMapIter extends ib.c_2 {
    public boolean done;
    public List entries;
    public Map map;
    public List list;
    public Iterator iterator;
    public int index;
    public Object value;
    public int flags;
    public final AssistantChatImporter owner;

    public ContinuationMapIter(AssistantChatImporter importer, ib.c_2 continuation) {
        super(continuation);
        this.owner = importer;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        // importChats is static, so the owner is passed explicitly along with this frame.
        return AssistantChatImporter.importChats(this.owner, this);
    }
}
