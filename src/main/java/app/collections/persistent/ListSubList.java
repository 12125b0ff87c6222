/*
 * Presents a read-only window onto a persistent list without copying it: each view keeps the
 * backing list and a start offset, and every read or nested sublist maps its index back onto that
 * list.
 */
package app.collections.persistent;

import androidx.compose.runtime.external.kotlinx.collections.immutable.ImmutableList;
import androidx.compose.runtime.external.kotlinx.collections.immutable.internal.ListImplementation;

import java.util.List;

import kotlin.collections.AbstractList;

public final class ListSubList extends AbstractList {
    public final ImmutableList list;
    public final int offset;
    public final int size;

    public ListSubList(ImmutableList persistentList, int i, int i2) {
        super();
        this.list = persistentList;
        this.offset = i;
        // The range is checked against the backing list before the size is derived, so offset 2
        // and end 5 give size 3.
        ListImplementation.checkRangeIndexes$runtime_release(i, i2, persistentList.size());
        this.size = i2 - i;
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public Object get(int i) {
        ListImplementation.checkElementIndex$runtime_release(i, this.size);
        // With offset 2, index 1 reads backing element 3.
        return this.list.get(this.offset + i);
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        ListImplementation.checkRangeIndexes$runtime_release(fromIndex, toIndex, this.size);
        ImmutableList persistentList = this.list;
        int i = this.offset;
        // Offsets add up on the original list: sublist(1, 3) of a view at offset 2 covers backing
        // indexes 3 to 5.
        return new ListSubList(persistentList, fromIndex + i, toIndex + i);
    }
}
