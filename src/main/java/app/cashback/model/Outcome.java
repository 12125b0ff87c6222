package app.cashback.model;

import kotlin.NoWhenBranchMatchedException;

/**
 * Closed set of results: Refreshed, Found and Failed.
 */
public interface Outcome {

    /**
     * Refreshed and Found give their value and Failed gives null. Any other implementation
     * throws.
     */
    default Object getValue() {
        if (this instanceof Refreshed) {
            return ((Refreshed)this).value;
        } else if (this instanceof Found) {
            return ((Found) this).value;
        } else if (!(this instanceof Failed)) {
            throw new NoWhenBranchMatchedException();
        } else {
            return null;
        }
    }
}
