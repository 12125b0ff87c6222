/*
 * Exposes a focus manager's clear-focus call as a no-argument action for places that expect a
 * Function0.
 */
package app.home;

import androidx.compose.ui.focus.FocusManager;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

/**
 * Calls FocusManager.clearFocus on owner; both branches of the switch do the same thing.
 */
final public class OwnerActionThunk implements Function0 {
    final public FocusManager owner;
    final public int variant;


    public OwnerActionThunk(FocusManager owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }


    @Override
    final public Object invoke() {
        switch (variant) {
            case 0:
                // Passing false does not force the clear, so a component that has captured focus
                // may keep it.
                owner.clearFocus(false);
                break;
            default:
                owner.clearFocus(false);
                break;
        }
        return Unit.INSTANCE;
    }
}
