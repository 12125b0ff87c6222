/*
 * One page of operations, with its page number and a hasMore flag. The constructor takes page
 * before operations, which is not the field order. operations must be non-null. Example hash for
 * an empty list, page 0 and hasMore false: an empty list hashes to 1, *31 = 31, +0 = 31, *31 =
 * 961, and +1237 = 2198.
 */
package app.cashback.model;

import java.util.ArrayList;

public final class OperationPage {
    public final ArrayList operations;
    public final int page;
    public final boolean hasMore;

    public OperationPage(int page, ArrayList operations, boolean hasMore) {
        this.operations = operations;
        this.page = page;
        this.hasMore = hasMore;
    }

    @Override
    public boolean equals(Object object) {
        if (this != object) {
            if (object instanceof OperationPage) {
                OperationPage other = (OperationPage)object;
                return this.operations.equals(other.operations) && this.page == other.page && this.hasMore == other.hasMore;
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = this.operations.hashCode() * 31;
        result = (result + Integer.hashCode(this.page)) * 31;
        result = Boolean.hashCode(this.hasMore) + result;
        return result;
    }

    @Override
    public String toString() {
        ArrayList value1 = this.operations;
        int value2 = this.page;
        boolean value3 = this.hasMore;
        return "OperationPage(operations=" + (Object) value1 + ", page=" + value2 + ", hasMore=" + value3 + ")";
    }
}
