/*
 * Card action that carries the id of a clicked offer. Two instances are equal exactly when their
 * ids match, and the hash is the id's own hash, so equal actions hash alike.
 */
package app.cards.state;

import app.core.ComposeStringsHelper;

public final class OfferClicked implements CardsAction {

    // Fields
    public final int offerId;

    public OfferClicked(int offerId) {
        this.offerId = offerId;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OfferClicked)) {
            return false;
        }
        return offerId == ((OfferClicked) obj).offerId;
    }

    public int hashCode() {
        return Integer.hashCode(offerId);
    }

    public String toString() {
        return ComposeStringsHelper.format(offerId, "OfferClicked(offerId=", ")");
    }
}
