/*
 * Presents a read-only window onto the index range [i, i2) of a SourceList. Each index is shifted
 * by offset into the source list. A nested subList adds its offsets to the same source instead of
 * wrapping this view again.
 */
package app.collections.persistent;

import collections.BaseList;

import immutable.SourceList;

import java.util.List;

import support.Checks;

public final class ListSubList extends BaseList {
    public final SourceList list;
    public final int offset;
    public final int size;

    public ListSubList(SourceList persistentList, int i, int i2) {
        super(0);
        this.list = persistentList;
        this.offset = i;
        Checks.checkRangeIndexes(i, i2, persistentList.getSize());
        this.size = i2 - i;
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public Object get(int i) {
        Checks.checkElementIndex(i, this.size);
        return this.list.get(this.offset + i);
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        Checks.checkRangeIndexes(fromIndex, toIndex, this.size);
        SourceList persistentList = this.list;
        int i = this.offset;
        // The new range is mapped back onto the source. For example, a view with offset 3 given
        // subList(1, 4) becomes a view of source indexes 4 to 7 with size 3.
        return new ListSubList(persistentList, fromIndex + i, toIndex + i);
    }
}
