/*
 * ErrorMessage that carries only an integer text resource id. Equality and hashing use that id
 * alone, so two LocalRoute objects with the same id are interchangeable as keys.
 */
package app.cashback.routes;

import app.core.ComposeStringsHelper;

public final class LocalRoute implements ErrorMessage {
    public final int textResId;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof LocalRoute && this.textResId == ((LocalRoute) other).textResId;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.textResId);
    }

    @Override
    public final String toString() {
        // The id is rendered between the "Local(text=" and ")" fragments by the shared formatting
        // helper.
        return ComposeStringsHelper.format(this.textResId, "Local(text=", ")");
    }

    public LocalRoute(int i) {
        super();
        this.textResId = i;
    }
}
