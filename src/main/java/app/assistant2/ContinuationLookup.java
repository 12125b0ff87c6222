/*
 * Saves the suspended state of ProductStore.queryProducts. j stores the resumed result in value,
 * then calls queryProducts again with this frame; the name, kind, keys and flags fields carry that
 * call's saved locals.
 */
package app.assistant2;

import java.util.Set;

public final class ContinuationLookup extends ib.c_2 {
    public String name;
    public String kind;
    public Set keys;
    public Object value;
    public int flags;
    public final l9.ProductStore owner;

    public ContinuationLookup(l9.ProductStore productStore, ib.c_2 continuation) {
        super(continuation);
        this.owner = productStore;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.queryProducts(null, null, null, null, this);
    }
}
