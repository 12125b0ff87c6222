package app.home;

import actions.ActionOwner;

import functions.Function0;

import lang.Unit;

/**
 * Calls ActionOwner.clear on owner; both branches of the switch do the same thing.
 */
final public class OwnerActionThunk implements Function0 {
    final public ActionOwner owner;
    final public int variant;


    public OwnerActionThunk(ActionOwner owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }


    @Override
    final public Object invoke() {
        switch (variant) {
            case 0:
                ActionOwner.clear(owner);
                break;
            default:
                ActionOwner.clear(owner);
                break;
        }
        return Unit.instance;
    }
}
