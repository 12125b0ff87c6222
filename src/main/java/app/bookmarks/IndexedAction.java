/*
 * Wraps a list as a one-argument function that takes an index, reads that element and returns
 * null; both variants follow the same path.
 */
package app.bookmarks;

import kotlin.jvm.functions.Function1;

import java.util.List;

final public class IndexedAction implements Function1 {
    final public int variant;
    final public List items;


    public IndexedAction(int variant, List items) {
        this.variant = variant;
        this.items = items;
    }


    // Looks up the item at the given index; the result is discarded.
    @Override
    final public Object invoke(Object obj) {

        switch (this.variant) {
            case 0: {
                // The argument must be a Number or the cast throws, and an index outside the list,
                // such as 3 on a three-item list, makes get throw.
                int index = ((Number) obj).intValue();
                this.items.get(index);
                break;
            }
            default: {
                int index = ((Number) obj).intValue();
                this.items.get(index);
                break;
            }
        }
        return null;
    }
}
