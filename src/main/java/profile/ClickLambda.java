/*
 * Click action whose kind, fixed at construction, decides which Boolean to store in the shared
 * state and which event object to send to the callback.
 */
package profile;

import lang.Unit;

import functions.Action;

import functions.Function1;

import runtime.MutableState;

import tabs.TabsDismissed;

public final class ClickLambda implements Action {

    public final int kind;

    public final Function1 callback;
    public final MutableState state;

    public ClickLambda(int kind, Function1 callback, MutableState state) {
        this.kind = kind;
        this.callback = callback;
        this.state = state;
    }

    public Object invoke() {
        // Kinds 0, 2 and 3, and any value not listed, set the state to FALSE, while kind 1 sets it
        // to TRUE. Kinds 2 and 3 both send ToolCallJob. The state is written before the callback
        // runs, so it already holds the new value when the callback is called.
        switch (kind) {
            case 0:
                state.setValue(Boolean.FALSE);
                callback.invoke(SortOrder.INSTANCE);
                break;
            case 1:
                state.setValue(Boolean.TRUE);
                callback.invoke(PrivacyAccepted.INSTANCE);
                break;
            case 2:
                state.setValue(Boolean.FALSE);
                callback.invoke(ToolCallJob.INSTANCE);
                break;
            case 3:
                state.setValue(Boolean.FALSE);
                callback.invoke(ToolCallJob.INSTANCE);
                break;
            default:
                state.setValue(Boolean.FALSE);
                callback.invoke(TabsDismissed.INSTANCE);
                break;
        }

        return Unit.INSTANCE;
    }
}
