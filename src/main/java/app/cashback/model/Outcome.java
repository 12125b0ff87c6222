package app.cashback.model;

import bc.NoWhenBranchMatchedException;

/**
 * Closed set of results: Succeeded, JobHandle and Failed.
 */
public interface Outcome {

    /**
     * Succeeded and JobHandle give their value and Failed gives null. Any other implementation
     * throws.
     */
    default Object getValue() {
        if (this instanceof Succeeded) {
            return ((Succeeded)this).value;
        } else if (this instanceof JobHandle) {
            return ((JobHandle) this).value;
        } else if (!(this instanceof Failed)) {
            throw new NoWhenBranchMatchedException();
        } else {
            return null;
        }
    }
}
