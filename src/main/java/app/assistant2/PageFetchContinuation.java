/*
 * Frame for ProductStore.fetchPage. The first field keeps one saved value across the suspension,
 * and j stores the resumed result in value before passing this frame back into fetchPage.
 */
package app.assistant2;

public final class PageFetchContinuation extends ib.c_2 {
    public Object first;
    public Object value;
    public int flags;
    public final l9.ProductStore owner;

    public PageFetchContinuation(l9.ProductStore productStore, ib.c_2 continuation) {
        super(continuation);
        this.owner = productStore;
    }

    @Override
    public final Object j(Object originalObject) {
        this.value = originalObject;
        // marks the state machine as resumed
        this.flags |= Integer.MIN_VALUE;
        return this.owner.fetchPage(null, null, null, null, this);
    }
}
