package app.sync2;

import app.review.FlowCollector;

import base.Unit;

import coroutine.Continuation;

import java.util.ArrayList;

import runtime.MutableState;

/**
 * Tracks in-flight items from a flow and publishes whether the list is non-empty.
 */
public final class NonEmptyTracker implements FlowCollector {
    public final int kind;
    public final ArrayList items;
    public final MutableState hasItemsState;

    public NonEmptyTracker(ArrayList items, MutableState hasItemsState, int kind) {
        this.kind = kind;
        this.items = items;
        this.hasItemsState = hasItemsState;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        switch (kind) {
            case 0: {
                PurchaseUpdate item = (PurchaseUpdate) value;
                if (item instanceof PurchaseAdded) {
                    items.add(item);
                } else if (item instanceof PurchaseRemoved) {
                    // Removes the first element equal to the referenced addition; if none is
                    // found, the list is unchanged.
                    items.remove(((PurchaseRemoved) item).added);
                }
                // True while the list has items.
                boolean isEmpty = !items.isEmpty();
                hasItemsState.setValue(isEmpty);
                return Unit.INSTANCE;
            }
            default: {
                PurchaseUpdate result = (PurchaseUpdate) value;
                boolean val = result instanceof PurchaseRequest;
                ArrayList list = items;
                // Requests are added, and a success or failure removes its originating request.
                // Any other update only republishes the flag.
                if (val) {
                    list.add(result);
                } else if (result instanceof PurchaseUpdateSuccess) {
                    list.remove(((PurchaseUpdateSuccess) result).request);
                } else if (result instanceof PurchaseUpdateFailure) {
                    list.remove(((PurchaseUpdateFailure) result).request);
                }
                boolean isEmpty = !list.isEmpty();
                hasItemsState.setValue(isEmpty);
                return Unit.INSTANCE;
            }
        }
    }
}
