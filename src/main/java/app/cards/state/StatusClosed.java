/*
 * Card action that carries the id of the offer whose status was closed. Equality compares only
 * that id, and the hash is Integer.hashCode of it, so equal actions stay consistent in hashed
 * collections.
 */
package app.cards.state;

import app.core.ComposeStringsHelper;

public final class StatusClosed implements CardsAction {

    // Fields
    public final int offerId;

    public StatusClosed(int offerId) {
        this.offerId = offerId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatusClosed)) {
            return false;
        }
        return offerId == ((StatusClosed) obj).offerId;
    }

    public int hashCode() {
        return Integer.hashCode(offerId);
    }

    public String toString() {
        return ComposeStringsHelper.format(offerId, "StatusClosed(offerId=", ")");
    }
}
