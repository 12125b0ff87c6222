/*
 * Collects Interaction values from a flow into a caller-owned list of interactions that have
 * started but not ended. After every value it writes to hasItemsState whether that list has
 * entries. Kind 0 tracks focus, and any other kind tracks presses.
 */
package app.sync2;

import androidx.compose.foundation.interaction.FocusInteraction;
import androidx.compose.foundation.interaction.Interaction;
import androidx.compose.foundation.interaction.PressInteraction;

import kotlinx.coroutines.flow.FlowCollector;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;

import androidx.compose.runtime.MutableState;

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
                Interaction item = (Interaction) value;
                if (item instanceof FocusInteraction.Focus) {
                    items.add(item);
                } else if (item instanceof FocusInteraction.Unfocus) {
                    // Removes the Focus that this Unfocus refers to. ArrayList.remove drops only
                    // the first equal entry and changes nothing if there is none.
                    items.remove(((FocusInteraction.Unfocus) item).getFocus());
                }
                // True while at least one interaction is open, which is the value the state
                // receives.
                boolean isEmpty = !items.isEmpty();
                hasItemsState.setValue(isEmpty);
                return Unit.INSTANCE;
            }
            default: {
                Interaction result = (Interaction) value;
                boolean val = result instanceof PressInteraction.Press;
                ArrayList list = items;
                // Press A, Press B, then Release A leaves [B] and publishes true; a later Cancel
                // of B empties the list and publishes false. Other interaction types leave the
                // list unchanged, but the state is still written.
                if (val) {
                    list.add(result);
                } else if (result instanceof PressInteraction.Release) {
                    list.remove(((PressInteraction.Release) result).getPress());
                } else if (result instanceof PressInteraction.Cancel) {
                    list.remove(((PressInteraction.Cancel) result).getPress());
                }
                boolean isEmpty = !list.isEmpty();
                hasItemsState.setValue(isEmpty);
                return Unit.INSTANCE;
            }
        }
    }
}
