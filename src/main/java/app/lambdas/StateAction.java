/*
 * Turns one MutableState and a kind code into a no-argument action. Depending on kind, invoke
 * toggles a Boolean state, sets it to true, false or null, returns its value, or calls or wraps
 * the function it holds. Reading kinds return the value itself, and writing kinds return Unit.
 * DisposeAction kind 15 compares a slot's action with a StateAction by identity.
 */
package app.lambdas;

import adapters.CallbackAdapter;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.internal.InlineClassHelperKt;
import androidx.compose.ui.layout.LayoutCoordinates;
import app.webview.PullRefreshState;
import kotlin.KotlinNothingValueException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import java.util.List;
import wrappers.CallbackWrapper;

public final class StateAction implements Function0 {
    public final int kind;
    /**
     * Despite its name, the value it holds depends on kind: a Boolean, a function, layout
     * coordinates, a list or a PullRefreshState.
     */
    public final MutableState callback;

    @Override
    public final Object invoke() {
        switch (this.kind) {

            case 0:
                // Kind 0: the state holds a Function0, and its result is cast to SlotProvider, so
                // any other result type fails the cast.
                return (SlotProvider) ((Function0) this.callback.getValue()).invoke();

            case 1: {
                MutableState state = this.callback;
                // Toggling unboxes the current value, so a null value throws NullPointerException;
                // the same holds for kinds 5 and 18 to 20.
                state.setValue(!(Boolean) state.getValue());
                return Unit.INSTANCE;
            }

            case 2:
                this.callback.setValue(null);
                return Unit.INSTANCE;

            case 3: {
                State state = this.callback;
                // Kind 3 alone accepts a null state and returns null instead of reading it.
                return state != null ? (List) state.getValue() : null;
            }

            case 4: {
                Boolean value = (Boolean) this.callback.getValue();
                // Unboxing throws NullPointerException if the state holds null, before the Boolean
                // is returned.
                value.booleanValue();
                return value;
            }

            case 5: {
                MutableState state = this.callback;
                state.setValue(!(Boolean) state.getValue());
                return Unit.INSTANCE;
            }

            case 6: {
                LayoutCoordinates value = (LayoutCoordinates) this.callback.getValue();
                // Kinds 6 to 8 require non-null layout coordinates; null throws
                // IllegalStateException.
                if (value == null) {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.");
                    throw new KotlinNothingValueException();
                }
                return value;
            }

            case 7: {
                LayoutCoordinates value = (LayoutCoordinates) this.callback.getValue();
                if (value == null) {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.");
                    throw new KotlinNothingValueException();
                }
                return value;
            }

            case 8: {
                LayoutCoordinates value = (LayoutCoordinates) this.callback.getValue();
                if (value == null) {
                    InlineClassHelperKt.throwIllegalStateExceptionForNullCheck("Required value was null.");
                    throw new KotlinNothingValueException();
                }
                return value;
            }

            case 9:
                this.callback.setValue(Boolean.TRUE);
                return Unit.INSTANCE;

            case 10:
                this.callback.setValue(Boolean.FALSE);
                return Unit.INSTANCE;

            case 11:
                this.callback.setValue(Boolean.TRUE);
                return Unit.INSTANCE;

            case 12:
                this.callback.setValue(Boolean.FALSE);
                return Unit.INSTANCE;

            case 13:
                // Kinds 13 and 14 return the value without a check, so null passes through, unlike
                // kinds 6 to 8.
                return (PullRefreshState) this.callback.getValue();

            case 14:
                return (LayoutCoordinates) this.callback.getValue();

            case 15:
                this.callback.setValue(null);
                return Unit.INSTANCE;

            case 16:
                this.callback.setValue(Boolean.FALSE);
                return Unit.INSTANCE;

            case 17:
                this.callback.setValue(null);
                return Unit.INSTANCE;

            case 18: {
                MutableState state = this.callback;
                state.setValue(!(Boolean) state.getValue());
                return Unit.INSTANCE;
            }

            case 19: {
                MutableState state = this.callback;
                state.setValue(!(Boolean) state.getValue());
                return Unit.INSTANCE;
            }

            case 20: {
                MutableState state = this.callback;
                state.setValue(!(Boolean) state.getValue());
                return Unit.INSTANCE;
            }

            case 21:
                this.callback.setValue(null);
                return Unit.INSTANCE;

            case 22:
                this.callback.setValue(null);
                return Unit.INSTANCE;

            case 23:
                this.callback.setValue(null);
                return Unit.INSTANCE;

            case 24:
                this.callback.setValue(null);
                return Unit.INSTANCE;

            case 25:
                // Kind 25 wraps the stored Function1 in a new CallbackWrapper on each call; the
                // default kind does the same with CallbackAdapter.
                return new CallbackWrapper((Function1) this.callback.getValue());

            case 26:
                ((Function0) this.callback.getValue()).invoke();
                return Unit.INSTANCE;

            default:
                return new CallbackAdapter((Function1) this.callback.getValue());
        }
    }

    /**
     * expanded becomes callback and i selects the branch; any kind not listed in the switch
     * reaches the default branch.
     */
    public StateAction(MutableState expanded, int i) {
        this.kind = i;
        this.callback = expanded;
    }



}
