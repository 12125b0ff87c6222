package app.lambdas;

import adapters.CallbackAdapter;
import core.Unit;
import errors.NothingValueException;
import functions.Action;
import functions.Function1;
import java.util.List;
import layout.Item;
import app.webview.PullRefreshState;
import runtime.MutableState;
import runtime.State;
import util.Failures;
import wrappers.CallbackWrapper;

/**
 * Zero-argument action over one MutableState; kind picks read, toggle, set or clear.
 */
public final class StateAction implements Action {
    public final int kind;
    public final MutableState callback;

    @Override
    public final Object invoke() {
        switch (this.kind) {

            case 0:
                // The state holds an Action that is invoked and its result returned as a
                // SlotProvider.
                return (SlotProvider) ((Action) this.callback.getValue()).invoke();

            case 1: {
                MutableState state = this.callback;
                // Toggle; a null value in the state throws on unboxing.
                state.setValue(!(Boolean) state.getValue());
                return Unit.INSTANCE;
            }

            case 2:
                this.callback.setValue(null);
                return Unit.INSTANCE;

            case 3: {
                State state = this.callback;
                // Only this branch tolerates a null state, returning null instead of throwing.
                return state != null ? (List) state.getValue() : null;
            }

            case 4: {
                Boolean value = (Boolean) this.callback.getValue();
                value.booleanValue();
                return value;
            }

            case 5: {
                MutableState state = this.callback;
                state.setValue(!(Boolean) state.getValue());
                return Unit.INSTANCE;
            }

            case 6: {
                Item value = (Item) this.callback.getValue();
                // Kinds 6 to 8 require a non-null Item; null logs an error and throws
                // NothingValueException.
                if (value == null) {
                    Failures.error("Required value was null.");
                    throw new NothingValueException();
                }
                return value;
            }

            case 7: {
                Item value = (Item) this.callback.getValue();
                if (value == null) {
                    Failures.error("Required value was null.");
                    throw new NothingValueException();
                }
                return value;
            }

            case 8: {
                Item value = (Item) this.callback.getValue();
                if (value == null) {
                    Failures.error("Required value was null.");
                    throw new NothingValueException();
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
                return (PullRefreshState) this.callback.getValue();

            case 14:
                return (Item) this.callback.getValue();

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
                // Each call builds a new wrapper around the current Function1, so results are not
                // identity-equal across calls.
                return new CallbackWrapper((Function1) this.callback.getValue());

            case 26:
                ((Action) this.callback.getValue()).invoke();
                return Unit.INSTANCE;

            default:
                return new CallbackAdapter((Function1) this.callback.getValue());
        }
    }

    /**
     * The state is stored by reference and read on each invoke, so later writes are seen.
     */
    public StateAction(MutableState expanded, int i) {
        this.kind = i;
        this.callback = expanded;
    }



}
